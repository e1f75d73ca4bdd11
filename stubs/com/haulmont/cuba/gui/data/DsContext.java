/*
 * Stand-in for the CUBA platform: the datasources of a screen, by id.
 */
package com.haulmont.cuba.gui.data;

import java.util.HashMap;

public class DsContext extends HashMap<String, Object> {
}
