/*
 * Stand-in for the CUBA platform: the base of lookup (browse) screen controllers.
 */
package com.haulmont.cuba.gui.components;

public class AbstractLookup extends AbstractWindow {
}
