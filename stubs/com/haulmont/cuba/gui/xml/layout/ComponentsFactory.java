/*
 * Stand-in for the CUBA platform: creates the component registered for a component interface.
 */
package com.haulmont.cuba.gui.xml.layout;

import com.haulmont.cuba.gui.components.Component;

public interface ComponentsFactory {

    <T extends Component> T createComponent(Class<T> type);
}
