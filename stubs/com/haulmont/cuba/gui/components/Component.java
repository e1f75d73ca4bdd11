/*
 * Stand-in for the CUBA platform: a screen component.
 */
package com.haulmont.cuba.gui.components;

public interface Component {

    void setId(String id);
}
