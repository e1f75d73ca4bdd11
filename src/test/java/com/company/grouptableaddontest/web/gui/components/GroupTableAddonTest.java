/*
 * Tests WebGroupTableAddon by loading it through GroupTableAddonLoader against a single
 * GroupDatasourceImpl named "ds" and attaching its Vaadin table to a blank AppUI. The tests then
 * drive grouping, expand and collapse, caption replacement, localized column names, percent column
 * widths and click actions. Clicks are simulated by calling the table's or cell layout's
 * registered listeners directly, and the browser's width report by applying a JavaScript callback
 * RPC to the UI's page. A fresh AppUI is made current before each test and cleared after it.
 */
package com.company.grouptableaddontest.web.gui.components;

import com.company.grouptableaddontest.entity.NewEntity;
import com.company.grouptableaddontest.web.gui.xml.layout.loaders.GroupTableAddonLoader;
import com.haulmont.chile.core.annotations.NamePattern;
import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.gui.GuiDevelopmentException;
import com.haulmont.cuba.gui.components.Component;
import com.haulmont.cuba.gui.data.DsContext;
import com.haulmont.cuba.gui.data.GroupInfo;
import com.haulmont.cuba.gui.data.impl.GroupDatasourceImpl;
import com.haulmont.cuba.gui.xml.layout.ComponentsFactory;
import com.haulmont.cuba.gui.xml.layout.loaders.AbstractComponentLoader;
import com.haulmont.cuba.web.AppUI;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.event.LayoutEvents.LayoutClickEvent;
import com.vaadin.event.LayoutEvents.LayoutClickListener;
import com.vaadin.server.ServerRpcManager.RpcInvocationException;
import com.vaadin.server.ServerRpcManager;
import com.vaadin.server.ServerRpcMethodInvocation;
import com.vaadin.server.VaadinRequest;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.JavaScript;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import elemental.json.Json;
import elemental.json.JsonArray;
import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.persistence.Entity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.*;

public class GroupTableAddonTest {

    /**
     * The pattern makes the instance name just the title, which is the caption expected for a
     * group keyed by an Owner.
     */
    @NamePattern("%s|title")
    @Entity(name = "test$Owner")
    public static class Owner extends StandardEntity {
        protected String title;

        Owner(String title) {
            this.title = title;
        }
    }

    @Entity(name = "test$Pet")
    public static class Pet extends StandardEntity {
        protected String name;
        protected Owner owner;
        /**
         * The tests expect this list field not to appear among the table's columns, while name,
         * owner and age do.
         */
        protected List<String> tags = new ArrayList<>();
        protected Integer age = 3;

        Pet(String name, Owner owner) {
            this.name = name;
            this.owner = owner;
        }
    }

    /**
     * Shared left-button details for every simulated click; the static block sets the button once.
     */
    private static final MouseEventDetails LEFT = new MouseEventDetails();

    static {
        LEFT.setButton(MouseEventDetails.MouseButton.LEFT);
    }

    private AppUI ui;

    @Before
    public void setUp() {
        // init stays empty because no request ever reaches this UI; it serves only as the current
        // UI and as the page for JavaScript calls.
        ui = new AppUI() {
            @Override
            protected void init(VaadinRequest request) {
            }
        };
        UI.setCurrent(ui);
    }

    @After
    public void tearDown() {
        UI.setCurrent(null);
    }

    private static NewEntity newEntity(String name, String asdasd) {
        NewEntity entity = new NewEntity();
        entity.setName(name);
        entity.setAsdasd(asdasd);
        return entity;
    }

    /**
     * Two rows share name "Ann" and one is "Bob", giving two groups by name and three by name plus
     * asdasd; JUnit builds a new test instance per test, so ids differ each time.
     */
    private List<NewEntity> rows = Arrays.asList(newEntity("Ann", "x"), newEntity("Ann", "y"), newEntity("Bob", "z"));

    @SafeVarargs
    private final <T extends StandardEntity> WebGroupTableAddon load(String datasource, Class<T> entityClass, T... items)
            throws Exception {
        DsContext dsContext = new DsContext();
        dsContext.put("ds", new GroupDatasourceImpl<>(entityClass, Arrays.asList(items)));
        GroupTableAddonLoader loader = new GroupTableAddonLoader();
        loader.setFactory(new ComponentsFactory() {
            @Override
            public <C extends Component> C createComponent(Class<C> type) {
                return type.cast(new WebGroupTableAddon());
            }
        });
        loader.setContext(new AbstractComponentLoader.Context(dsContext, "screen"));
        loader.setElement(DocumentHelper.parseText("<groupTableAddon id=\"table\" datasource=\"" + datasource
                + "\" width=\"100%\" height=\"300px\"/>").getRootElement());
        loader.createComponent();
        loader.loadComponent();
        WebGroupTableAddon addon = (WebGroupTableAddon) loader.getResultComponent();
        // Makes the table the UI content, as the width test that reaches the table through the
        // UI's page needs.
        ui.setContent(addon.getComponent());
        return addon;
    }

    private WebGroupTableAddon loadRows() throws Exception {
        return load("ds", NewEntity.class, rows.toArray(new NewEntity[0]));
    }

    private static HorizontalLayout cell(VaadinGroupTable table, Object itemId, String column) {
        // Table cells hold HorizontalLayouts; group captions are child 1 of such a layout and
        // data-row values child 0.
        return (HorizontalLayout) table.getContainerProperty(itemId, column).getValue();
    }

    private static Label caption(VaadinGroupTable table, Object itemId, String column) {
        return (Label) cell(table, itemId, column).getComponent(1);
    }

    private static void itemClick(VaadinGroupTable table, Object itemId, Object propertyId) {
        // Builds a fresh left-click event for the row and column and hands it to each listener,
        // with no client round-trip.
        for (Object listener : table.getListeners(ItemClickEvent.class)) {
            ((ItemClickEvent.ItemClickListener) listener).itemClick(
                    new ItemClickEvent(table, table.getItem(itemId), itemId, propertyId, LEFT));
        }
    }

    private static void layoutClick(HorizontalLayout layout, com.vaadin.ui.Component clicked) {
        for (Object listener : layout.getListeners(LayoutClickEvent.class)) {
            ((LayoutClickListener) listener).layoutClick(new LayoutClickEvent(layout, LEFT, clicked, clicked));
        }
    }

    private void browserReportsWidth(double width) throws Exception {
        // An RPC for JavaScriptCallbackRpc.call with its two parameters: the function name
        // "myGetWidth" and an argument array holding the width, applied to the page's JavaScript
        // as if the browser had called that function.
        ServerRpcMethodInvocation invocation =
                new ServerRpcMethodInvocation(null, JavaScript.JavaScriptCallbackRpc.class, "call", 2);
        JsonArray arguments = Json.createArray();
        arguments.set(0, width);
        invocation.setParameters(new Object[]{"myGetWidth", arguments});
        ServerRpcManager.applyInvocation(ui.getPage().getJavaScript(), invocation);
    }

    @Test
    public void loadsOneColumnPerOwnPropertyAndOneRowPerEntity() throws Exception {
        WebGroupTableAddon addon = loadRows();
        VaadinGroupTable table = addon.getComponent();
        // Only properties declared on the entity class become columns, so inherited ones such as
        // id are absent.
        assertEquals(new HashSet<>(Arrays.asList("name", "asdasd")), new HashSet<>(table.getContainerPropertyIds()));
        GroupDatasourceImpl<NewEntity, UUID> again = new GroupDatasourceImpl<>(NewEntity.class, rows);
        again.refresh();
        // Reinit over a second, refreshed datasource on the same rows still yields 3 rows keyed by
        // entity id.
        addon.reinit(again);
        assertEquals(3, table.size());
        assertEquals("Bob", table.getContainerProperty(rows.get(2).getId(), "name").getValue());
        assertEquals("table", table.getId());

        VaadinGroupTable pets = load("ds", Pet.class, new Pet("Rex", new Owner("Ann"))).getComponent();
        assertEquals(new HashSet<>(Arrays.asList("name", "owner", "age")), new HashSet<>(pets.getContainerPropertyIds()));
    }

    @Test
    public void unknownDatasourceIsReported() {
        try {
            // The context holds only "ds", so loading must fail with GuiDevelopmentException.
            load("missing", NewEntity.class);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof GuiDevelopmentException);
            assertTrue(e.getMessage().startsWith("Can't find datasource by name: missing"));
        }
    }

    @Test
    public void groupByShowsOneRowPerRootGroup() throws Exception {
        // A null name forms its own group, so the rows Ann, null, Bob, Ann collapse into 3 root
        // rows ordered Ann, null, Bob; the null group's caption is empty and the grouped column
        // moves first.
        WebGroupTableAddon addon = load("ds", NewEntity.class, rows.get(0), newEntity(null, "w"), rows.get(2), rows.get(1));
        addon.groupBy("name");
        VaadinGroupTable table = addon.getComponent();
        assertEquals(3, table.size());
        assertEquals("Ann", caption(table, table.firstItemId(), "name").getValue());
        assertEquals("", caption(table, table.nextItemId(table.firstItemId()), "name").getValue());
        assertEquals("Bob", caption(table, table.lastItemId(), "name").getValue());
        assertEquals("name", table.getVisibleColumns()[0]);
    }

    @Test(expected = RuntimeException.class)
    public void groupByUnknownColumnFails() throws Exception {
        // Grouping by a property the entity lacks must throw a RuntimeException.
        loadRows().groupBy("nope");
    }

    @Test
    public void clickOnGroupRowOrLabelTogglesIt() throws Exception {
        WebGroupTableAddon addon = loadRows();
        addon.groupBy("name");
        VaadinGroupTable table = addon.getComponent();
        Object ann = table.firstItemId();
        GroupInfo annGroup = addon.getGroupInfos().get(0);

        // Clicking a group row in any column expands it; the group row is then followed by its two
        // entity rows in datasource order.
        itemClick(table, ann, "asdasd");
        assertTrue(addon.isExpanded(annGroup));
        assertEquals(Arrays.asList(ann, rows.get(0).getId(), rows.get(1).getId()),
                new ArrayList<>(table.getItemIds()).subList(0, 3));
        assertEquals("x", ((Label) cell(table, rows.get(0).getId(), "asdasd").getComponent(0)).getValue());

        // Clicking the caption label inside the group cell toggles it back, leaving only the 2
        // group rows.
        layoutClick(cell(table, ann, "name"), caption(table, ann, "name"));
        assertFalse(addon.isExpanded(annGroup));
        assertEquals(2, table.size());
    }

    @Test
    public void collapseRemovesSubgroupsAndTheirRows() throws Exception {
        WebGroupTableAddon addon = loadRows();
        addon.groupBy("name", "asdasd");
        VaadinGroupTable table = addon.getComponent();
        List<GroupInfo> groups = addon.getGroupInfos();
        // getGroupInfos lists subgroups before their parent: x, y, Ann, z, Bob, so index 2 is Ann
        // and index 0 is Ann/x.
        GroupInfo ann = groups.get(2);
        GroupInfo annX = groups.get(0);

        addon.expand(ann);
        addon.expand(annX);
        // 5 rows: Ann, its subgroups x and y, the Ann/x entity row, and Bob.
        assertEquals(5, table.size());
        assertTrue(table.containsId(rows.get(0).getId()));

        addon.collapse(ann);
        // Collapsing Ann removes its subgroup and entity rows and leaves Ann/x no longer expanded,
        // so only Ann and Bob remain.
        assertEquals(2, table.size());
        assertFalse(addon.isExpanded(ann));
        assertFalse(addon.isExpanded(annX));
    }

    @Test
    public void groupCaptionsAreReplaced() throws Exception {
        WebGroupTableAddon addon = loadRows();
        // The localized name replaces "name" as the column id; with the flag true the group
        // caption is the replacement followed by that localized name, and with false the
        // replacement alone.
        addon.addLocalizationNames("name", "Имя");
        addon.setReplaceNameGroups("Ann", "Анна", true);
        addon.setReplaceNameGroups("Bob", "Боб", false);
        addon.groupBy("name");
        VaadinGroupTable table = addon.getComponent();
        assertEquals("Анна Имя", caption(table, table.firstItemId(), "Имя").getValue());
        assertEquals("Боб", caption(table, table.lastItemId(), "Имя").getValue());
    }

    @Test
    public void columnsTakeLocalizedCaptions() throws Exception {
        WebGroupTableAddon addon = loadRows();
        addon.addLocalizationNames("asdasd", "Поле");
        addon.groupBy("name");
        VaadinGroupTable table = addon.getComponent();
        assertEquals(new HashSet<>(Arrays.asList("name", "Поле")), new HashSet<>(table.getContainerPropertyIds()));

        // Index 1 is Bob, since single-level group infos come as Ann then Bob; expanding it shows
        // row z under the localized column id.
        addon.expand(addon.getGroupInfos().get(1));
        assertEquals("z", ((Label) cell(table, rows.get(2).getId(), "Поле").getComponent(0)).getValue());
    }

    @Test
    public void columnWidthsFollowPercentsOfClientWidth() throws Exception {
        WebGroupTableAddon addon = loadRows();
        HashMap<String, Integer> widths = new HashMap<>();
        widths.put("name", 40);
        widths.put("asdasd", 60);
        addon.setColumnsWidthProcent(widths);
        // Widths are percents of the reported client width: 40 and 60 percent of 1000 give 400 and
        // 600.
        browserReportsWidth(1000);
        VaadinGroupTable table = addon.getComponent();
        assertEquals(400, table.getColumnWidth("name"));
        assertEquals(600, table.getColumnWidth("asdasd"));

        widths.put("name", 41);
        addon.setColumnsWidthProcent(widths);
        // The percents now add up to 101; the test expects the next width report to fail with
        // IllegalArgumentException two causes deep and the earlier width of 400 to stay.
        try {
            browserReportsWidth(500);
            fail();
        } catch (RpcInvocationException e) {
            assertTrue(e.getCause().getCause() instanceof IllegalArgumentException);
        }
        assertEquals(400, table.getColumnWidth("name"));
    }

    @Test
    public void clickActionsRunOnLinksAndCells() throws Exception {
        Owner ann = new Owner("Ann");
        Pet rex = new Pet("Rex", ann);
        List<Object> targets = new ArrayList<>();

        // Grouping by owner gives one group captioned with the owner's instance name, "Ann", shown
        // as a label styled as a link.
        WebGroupTableAddon byOwner = load("ds", Pet.class, rex, new Pet("Tom", ann));
        byOwner.groupBy("owner");
        VaadinGroupTable table = byOwner.getComponent();
        GroupInfo annGroup = byOwner.getGroupInfos().get(0);
        byOwner.addActionsForGroupLinks(new VaadinGroupTable.LinkClickAction("group", annGroup, null) {
            @Override
            public void handleAction(Object sender, Object target) {
                targets.add(target);
            }
        });
        Label link = caption(table, table.firstItemId(), "owner");
        assertEquals("Ann", link.getValue());
        assertEquals("label-margin link", link.getStyleName());
        // The group link action receives the clicked label as its target, and the click does not
        // expand the group.
        layoutClick(cell(table, table.firstItemId(), "owner"), link);
        assertEquals(Arrays.asList(link), targets);
        assertFalse(byOwner.isExpanded(annGroup));

        WebGroupTableAddon byName = load("ds", Pet.class, rex);
        byName.groupBy("name");
        table = byName.getComponent();
        // The entity-link action is keyed by rex's id and the property action by rex's id plus the
        // owner column; both fire only once the row is visible, hence the expand below.
        byName.addActionsForNotGroupLinks(new VaadinGroupTable.LinkClickAction("entity", null, rex.getId()) {
            @Override
            public void handleAction(Object sender, Object target) {
                targets.add(target);
            }
        });
        byName.addPropertyClickActions(new VaadinGroupTable.PropertyClickAction("cell", rex.getId(), "owner") {
            @Override
            public void handleAction(Object sender, Object target) {
                targets.add(target);
            }
        });
        byName.expand(byName.getGroupInfos().get(0));
        layoutClick(cell(table, rex.getId(), "owner"), cell(table, rex.getId(), "owner").getComponent(0));
        // Clicking the link inside rex's owner cell and then the row's owner column add the table
        // and then the column id as targets, after the label from the group click.
        itemClick(table, rex.getId(), "owner");
        // age is an Integer 3 in Pet and is shown as the text "3".
        assertEquals("3", ((Label) cell(table, rex.getId(), "age").getComponent(0)).getValue());
        assertEquals(Arrays.asList(link, table, "owner"), targets);
    }

    @Test
    public void groupInfosListChildrenBeforeParents() throws Exception {
        WebGroupTableAddon addon = loadRows();
        addon.groupBy("name", "asdasd");
        List<Object> values = new ArrayList<>();
        for (GroupInfo groupInfo : addon.getGroupInfos()) {
            values.add(groupInfo.getValue());
        }
        // Group infos come depth-first with children before their parent: Ann's subgroups x and y,
        // then Ann, then Bob's subgroup z, then Bob.
        assertEquals(Arrays.asList("x", "y", "Ann", "z", "Bob"), values);
    }
}
