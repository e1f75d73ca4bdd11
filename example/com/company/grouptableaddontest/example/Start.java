/*
 * The start. The CUBA platform is the host that loads this code, and it can't be had here, so this
 * class does the host's part and no more: an embedded Jetty on 127.0.0.1:8080 serves Vaadin with a
 * UI that opens Screen from its descriptor. The descriptor's group datasources hold NewEntity rows
 * made from the arguments ("name:asdasd" each), in place of the platform's database; components
 * come from the loaders that ui-component.xml registers, and the filter is a plain stand-in that
 * filters nothing. As the component's caller, the UI applies the query parameters
 * groupBy=name[,asdasd] and widths=name:40,asdasd:60.
 */
package com.company.grouptableaddontest.example;

import com.company.grouptableaddontest.entity.NewEntity;
import com.company.grouptableaddontest.web.gui.components.GroupTableAddon;
import com.haulmont.cuba.gui.components.AbstractWindow;
import com.haulmont.cuba.gui.components.Component;
import com.haulmont.cuba.gui.components.Filter;
import com.haulmont.cuba.gui.data.DsContext;
import com.haulmont.cuba.gui.data.impl.GroupDatasourceImpl;
import com.haulmont.cuba.gui.xml.layout.ComponentsFactory;
import com.haulmont.cuba.gui.xml.layout.loaders.AbstractComponentLoader;
import com.haulmont.cuba.web.AppUI;
import com.haulmont.cuba.web.gui.components.WebAbstractComponent;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.VerticalLayout;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import javax.inject.Inject;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Start {

    /**
     * Filled once in main before the server starts and then only read, so every browser session
     * sees the same NewEntity objects rather than its own copies.
     */
    private static final List<NewEntity> ROWS = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        // Each argument becomes one row in argument order; with no arguments the tables simply
        // open empty.
        for (String arg : args) {
            // The limit of 2 splits only at the first colon, so "Ann:x:y" gives name "Ann" and
            // asdasd "x:y", and a bare "Ann" gives a one-element array and so a null asdasd.
            String[] values = arg.split(":", 2);
            NewEntity entity = new NewEntity();
            entity.setName(values[0]);
            entity.setAsdasd(values.length > 1 ? values[1] : null);
            ROWS.add(entity);
        }
        // Vaadin keeps its session state in the HTTP session, so the context is created with
        // sessions enabled.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        // VaadinServlet instantiates the class named by the "UI" parameter by reflection for each
        // browser window, which is why StartUI is a public static nested class with a no-argument
        // constructor.
        context.addServlet(VaadinServlet.class, "/*").setInitParameter("UI", StartUI.class.getName());
        // Bound to the loopback address only, so the page is reachable from this machine alone.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 8080));
        server.setHandler(context);
        server.start();
        // Blocks the main thread until the server stops, keeping the process alive.
        server.join();
    }

    public static class StartUI extends AppUI {
        @Override
        protected void init(VaadinRequest request) {
            VerticalLayout layout = new VerticalLayout();
            layout.setSizeFull();
            setContent(layout);
            // Receives every datasource and component by descriptor id; after the screen opens it
            // is the only way back to the tables.
            Map<String, Object> byId = new HashMap<>();
            try {
                openScreen("screen", ROWS, byId, layout);
            } catch (Exception e) {
                // init cannot throw checked exceptions, so any failure to open the screen is
                // rethrown unchecked and the UI never gets its screen.
                throw new IllegalStateException(e);
            }
            // Read only after the screen is open because they are applied to loaded tables; an
            // absent parameter is null and its step is skipped.
            String groupBy = request.getParameter("groupBy");
            String widths = request.getParameter("widths");
            for (Object component : byId.values()) {
                // Datasources and the filter share the map with the components, so they are
                // skipped here; every table in the screen gets the same settings.
                if (!(component instanceof GroupTableAddon)) {
                    continue;
                }
                GroupTableAddon table = (GroupTableAddon) component;
                if (groupBy != null) {
                    // "groupBy=name,asdasd" becomes {"name","asdasd"}, grouping first by name and
                    // then by asdasd inside each name.
                    table.groupBy(groupBy.split(","));
                }
                if (widths != null) {
                    HashMap<String, Integer> columnWidth = new HashMap<>();
                    for (String width : widths.split(",")) {
                        // "name:40,asdasd:60" yields {name=40, asdasd=60}; an entry without a
                        // colon throws ArrayIndexOutOfBoundsException, and a non-number throws
                        // NumberFormatException, both escaping init.
                        String[] pair = width.split(":");
                        columnWidth.put(pair[0], Integer.valueOf(pair[1]));
                    }
                    table.setColumnsWidthProcent(columnWidth);
                }
            }
        }
    }

    /**
     * Opens the screen that web-screens.xml registers under the id: fills the descriptor's group
     * datasources with the rows, loads its layout into the container, puts every datasource and
     * component into byId, injects the controller's @Inject fields by name and calls init.
     */
    static AbstractWindow openScreen(String screenId, List<NewEntity> rows, Map<String, Object> byId,
                                     ComponentContainer container) throws Exception {
        Element window = descriptor(screenId);
        DsContext dsContext = new DsContext();
        // Only groupDatasource elements are read, and each gets the same rows list whatever its
        // class attribute says.
        for (Element datasource : window.element("dsContext").elements("groupDatasource")) {
            dsContext.put(datasource.attributeValue("id"),
                    new GroupDatasourceImpl(Class.forName(datasource.attributeValue("class")), rows));
        }
        // Datasources go in first, so a component whose id matches a datasource id replaces it in
        // the map.
        byId.putAll(dsContext);

        Element registry = read("com/company/grouptableaddontest/web/ui-component.xml");
        // Looks up the requested type's public static NAME field, finds the registry entry with
        // that name and instantiates its class; a type with no NAME field ends in
        // IllegalStateException.
        ComponentsFactory factory = new ComponentsFactory() {
            @Override
            public <T extends Component> T createComponent(Class<T> type) {
                try {
                    String name = (String) type.getField("NAME").get(null);
                    return type.cast(Class.forName(registered(registry, name).elementText("class")).newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // Direct children of layout are handled in document order, so the first non-filter element
        // becomes index 0 of the container.
        for (Element element : window.element("layout").elements()) {
            Component component;
            if (element.getName().equals("filter")) {
                // The filter gets a no-op lambda and is only put in byId; it is never added to the
                // container.
                Filter filter = id -> { };
                component = filter;
            } else {
                AbstractComponentLoader<?> loader = (AbstractComponentLoader<?>) Class.forName(
                        registered(registry, element.getName()).elementText("componentLoader")).newInstance();
                loader.setFactory(factory);
                loader.setElement(element);
                // The loader needs factory, element and context set before createComponent, and
                // loadComponent only after it; the context carries dsContext so the datasource
                // attribute can be resolved, with screenId as the frame id.
                loader.setContext(new AbstractComponentLoader.Context(dsContext, screenId));
                loader.createComponent();
                loader.loadComponent();
                component = loader.getResultComponent();
                container.addComponent(((WebAbstractComponent<?>) component).getComponent());
            }
            byId.put(element.attributeValue("id"), component);
        }

        AbstractWindow controller = (AbstractWindow) Class.forName(window.attributeValue("class")).newInstance();
        // Only fields declared on the controller's own class are seen, not inherited ones; each
        // @Inject field takes the byId entry with its exact name, or null if none exists.
        for (Field field : controller.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
                field.setAccessible(true);
                field.set(controller, byId.get(field.getName()));
            }
        }
        // Called after injection so init can already use the injected fields; it gets an empty
        // parameter map.
        controller.init(new HashMap<>());
        return controller;
    }

    static Element descriptor(String screenId) throws DocumentException {
        // The first screen entry with a matching id wins; its template attribute is read as a
        // classpath resource.
        for (Element screen : read("com/company/grouptableaddontest/web/web-screens.xml").elements("screen")) {
            if (screen.attributeValue("id").equals(screenId)) {
                return read(screen.attributeValue("template"));
            }
        }
        throw new IllegalArgumentException("No screen " + screenId);
    }

    private static Element registered(Element registry, String name) {
        // Returns the first registry component whose name text matches.
        for (Element component : registry.elements("component")) {
            if (component.elementText("name").equals(name)) {
                return component;
            }
        }
        throw new IllegalArgumentException("No component " + name);
    }

    private static Element read(String resource) throws DocumentException {
        return new SAXReader().read(Start.class.getClassLoader().getResource(resource)).getRootElement();
    }
}
