/*
 * Stand-in for the CUBA platform: the base of loaders that build a component from an element of
 * a screen descriptor. The host gives the factory, the element and the context, then calls
 * createComponent and loadComponent.
 */
package com.haulmont.cuba.gui.xml.layout.loaders;

import com.haulmont.cuba.gui.components.Component;
import com.haulmont.cuba.gui.data.DsContext;
import com.haulmont.cuba.gui.xml.layout.ComponentsFactory;
import org.dom4j.Element;

public abstract class AbstractComponentLoader<T extends Component> {

    /**
     * What a loader needs of the screen being loaded.
     */
    public static class Context {
        private final DsContext dsContext;
        private final String currentFrameId;

        public Context(DsContext dsContext, String currentFrameId) {
            this.dsContext = dsContext;
            this.currentFrameId = currentFrameId;
        }

        public DsContext getDsContext() {
            return dsContext;
        }

        public String getCurrentFrameId() {
            return currentFrameId;
        }
    }

    protected ComponentsFactory factory;
    protected Element element;
    protected Context context;
    protected T resultComponent;

    public void setFactory(ComponentsFactory factory) {
        this.factory = factory;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract void createComponent();

    public abstract void loadComponent();

    public T getResultComponent() {
        return resultComponent;
    }

    protected void loadId(Component component, Element element) {
        component.setId(element.attributeValue("id"));
    }
}
