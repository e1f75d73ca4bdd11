/*
 * Stand-in for the CUBA platform: the base of screen controllers. The host injects the screen's
 * components and datasources, then calls init.
 */
package com.haulmont.cuba.gui.components;

import java.util.Map;

public class AbstractWindow {

    public void init(Map<String, Object> params) {
    }
}
