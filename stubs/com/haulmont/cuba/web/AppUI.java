/*
 * Stand-in for the CUBA platform: the Vaadin UI of the web client.
 */
package com.haulmont.cuba.web;

import com.vaadin.ui.UI;

public abstract class AppUI extends UI {

    public static AppUI getCurrent() {
        return (AppUI) UI.getCurrent();
    }
}
