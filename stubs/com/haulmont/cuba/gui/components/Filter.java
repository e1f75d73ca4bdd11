/*
 * Stand-in for the CUBA platform: the generic filter component of a screen.
 */
package com.haulmont.cuba.gui.components;

public interface Filter extends Component {
}
