/*
 * Stand-in for the CUBA platform: the base of web components, each wrapping one Vaadin component.
 */
package com.haulmont.cuba.web.gui.components;

public abstract class WebAbstractComponent<T extends com.vaadin.ui.Component> {

    protected T component;

    public T getComponent() {
        return component;
    }
}
