/*
 * Shows a CUBA GroupDatasource as a flat Vaadin Table whose group rows expand and collapse in
 * place. init turns the entity's metadata into container properties and loads plain rows. groupBy
 * then turns every column into a HorizontalLayout cell, has the datasource group the data, gives
 * each group an integer item id and adds the root group rows. Clicks arrive through
 * itemClickListener, per-row layout click listeners and the ActionManager, which run expand,
 * collapse or user-registered actions. The maps linking GroupInfo, item id and expanded state are
 * shared by all of these, so groupBy must run before expand, collapse or any click handler.
 */
package com.company.grouptableaddontest.web.gui.components;

import com.haulmont.bali.util.Preconditions;
import com.haulmont.chile.core.model.MetaClass;
import com.haulmont.chile.core.model.MetaProperty;
import com.haulmont.cuba.core.entity.Entity;
import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.gui.data.GroupDatasource;
import com.haulmont.cuba.gui.data.GroupInfo;
import com.haulmont.cuba.web.AppUI;
import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.event.Action;
import com.vaadin.event.ActionManager;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.event.LayoutEvents;
import com.vaadin.server.Page;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class VaadinGroupTable extends Table {

    /**
     * Every action added through the add methods is also registered here, so handleAction can
     * dispatch it with the table as sender.
     */
    private final ActionManager actionManager = getActionManager();  //Здесь находятся actions для таблицы

    /**
     * Captured once at construction; init and groupBy add properties and rows to this same object
     * and then set it back as the data source.
     */
    private final Container container = getContainerDataSource(); //Хранит в себе элементы таблицы

    /**
     * Filled in the post-order of generateGroupItems, so getGroupInfos lists child groups before
     * their parent.
     */
    private final List<Object> groupIds = new ArrayList<>();  //ItemId всех групп, используется для нумерации строк

    /**
     * Group item ids are Integers from countGroup, while entity rows use entity ids, so isGroup
     * tells the two apart only by a lookup in this map.
     */
    private final HashMap<Object, GroupInfo> itemIdFindGroupInfo = new HashMap<>(); //ItemId находит GroupInfo

    /**
     * Inverse of itemIdFindGroupInfo; generateGroupItems writes both maps in the same step, so
     * they always hold the same pairs.
     */
    private final HashMap<GroupInfo, Object> groupInfoFindItemId = new HashMap<>();//GroupInfo находит ItemId

    /**
     * Used as the sender passed to handleAction and from inside the lambdas and the JavaScript
     * callback.
     */
    private final Table thisTable = this;

    //Хранит информацию о том, развернута ли группа.
    private final HashMap<GroupInfo, Boolean> expandedGroups = new HashMap<>();

    //ItemClicks на каждой строке таблицы
    private final HashMap<Object, ClickAction> itemClickActions = new HashMap<>();

    /** Биндит элементы и поля таблицы и действие на описанное событие
        < Object[ItemId], Object[PropertyId],ClickAction>*/
    private final List<PropertyClickAction> propertyClickActions = new ArrayList<>();

    //Содержит в себе список всех свойств объекта, по которым происходит группировка
    private final List groups = new ArrayList<>();

    //Содержит для каждой группы ее название
    private final HashMap<String, String> replaceNames = new HashMap<>();

    /**
     * Keyed by the same name as replaceNames; replaceNameGroups unboxes the flag, so it must be
     * non-null for every name that has a replacement.
     */
    private final HashMap<String, Boolean> addPropertyToName = new HashMap<>();

    //Содержит в себе ClickAction на для объединенной ячейки группы
    private final List<LinkClickAction> clickActionsForGroupLinks = new ArrayList<>();

    //Содержит в себе ClickAction на объектах(не группы)
    private final List<LinkClickAction> clickActionsForNotGroupLinks = new ArrayList<>();

    //Клик на всей группе - всегда LEFT
    private final ItemClickEvent.ItemClickListener itemClickListener = event -> {
        // Only the left button reacts; a ClickAction registered for the row's item id wins, and
        // otherwise property actions are tried.
        if (event.getButton().getName().equals(MouseEventDetails.MouseButton.LEFT.getName())) {
            if (itemClickActions.get(event.getItemId()) != null) {
                actionManager.handleAction(itemClickActions.get(event.getItemId()), thisTable, event.getItemId());
            } else if (propertyClickActions != null) {
                for (PropertyClickAction propertyClickAction : propertyClickActions) {
                    // Both itemId and propertyId of a registered PropertyClickAction must be
                    // non-null, because equals is called on them; the property id is passed as the
                    // target.
                    if (propertyClickAction.itemId.equals(event.getItemId())
                            && propertyClickAction.propertyId.equals(event.getPropertyId())) {
                        actionManager.handleAction(propertyClickAction, thisTable, event.getPropertyId());
                    }
                }
            }
        }
    };
    /**
     * Column name, raw or localized, to a width in percent; kept so the resize listener can apply
     * it again.
     */
    HashMap<String, Integer> columnsWidth;
    /**
     * Set by setColumnsWidthProcent; until then the resize listener does nothing.
     */
    private boolean procentColumns = false;
    /**
     * Column name to Java type; after setLocalization the keys are localized names wherever a
     * localization exists.
     */
    private HashMap<String, Class<?>> allcolumns = new HashMap<>();
    /**
     * Meta properties with their raw names; expand walks this list to fill the cells of entity
     * rows.
     */
    private List<MetaProperty> metaproperties = new ArrayList<>();
    /**
     * Raw property name to localized column name; written only by addLocalizationNames.
     */
    private HashMap<String, String> straightLocalization = new HashMap<>();
    /**
     * Localized column name back to the raw property name; the cell style generator uses it to
     * match a column against a group property.
     */
    private HashMap<String, String> revertLocalization = new HashMap<>();
    /**
     * Next group item id; groupBy never resets it, so ids keep rising across calls.
     */
    private int countGroup = 0;
    private GroupDatasource groupDataSource;
    /**
     * Injected into every group row as an HTML-mode Label; its selectors match the styles returned
     * by the cell style generator and the label-margin and link style names given by labelFactory.
     */
    private String styles = "<head><style type=\"text/css\">" +
            " .v-table-cell-content-expanded {\n" +
            "        border-left-width : 0px !important;\n" +
            "        border-right-width : 0px !important;\n" +
            "}" +
            ".v-table-cell-content-not-expanded" +
            " {        border-left-width : 0px !important;\n" +
            "        border-right-width : 0px !important;\n" +
            "}" + ".v-table-cell-content-normal" +
            " {        border-left-width : 0px !important;\n" +
            "        border-right-width : 0px !important;\n" +
            "}" +
            ".label-margin" +
            " {        margin-left : 3px !important;\n" +
            "}" +
            ".link" +
            " {        background:none !important;color:#0b6ec7;border:none;padding:0 !important;" +
            "font:inherit;border-bottom:1px solid #0b6ec7;cursor:pointer;}" +
            "</style></head>";

    /**
     * Stores a null datasource and builds no columns or listeners; a datasource must be given
     * through reinit before groupBy is used.
     */
    public VaadinGroupTable() {
        init(null);
    }

    public VaadinGroupTable(GroupDatasource groupDatasource) {
        init(groupDatasource);
    }

    /**
     * Runs init again on the same container, adding a further resize listener and the new
     * datasource's columns and rows.
     */
    public void reinit(GroupDatasource groupDatasource) {
        init(groupDatasource);
    }

    /*Передается groupDatasource,
     * получаем все свойства класса и
     * устанавливаем стили ячеек*/
    private void init(GroupDatasource groupDataSource) {
        this.groupDataSource = groupDataSource;
        // With no datasource, only the reference is stored.
        if (groupDataSource != null) {
            // Widths are computed in pixels from the client width, so they are recomputed on every
            // browser resize once percentage widths are in use.
            AppUI.getCurrent().getPage().addBrowserWindowResizeListener(new Page.BrowserWindowResizeListener() {
                @Override
                public void browserWindowResized(final Page.BrowserWindowResizeEvent event) {
                    if (procentColumns) {
                        setColumnsWidthProcent(columnsWidth);
                    }
                }
            });

            addStyleName("v-scrollable");

            // The null first argument marks the top-level call, which also walks the ancestor
            // classes.
            getAllColumns(null, groupDataSource.getMetaClass()); //Получаем все свойства у класса/суперклассов
            // Columns are renamed to their localized names before collection-valued properties are
            // dropped.
            setLocalization();
            removeAllSyntheticAndCollectionTypes();

            /*Добавляем все свойства класса в таблицу*/
            for (HashMap.Entry<String, Class<?>> property : allcolumns.entrySet()) {
                container.addContainerProperty(property.getKey(), property.getValue(), null);
            }

            // The items must be StandardEntity instances, because rows are keyed by getId.
            Collection<? extends StandardEntity> items =
                    (Collection<? extends StandardEntity>) groupDataSource.getItems();
            //Добавляем в таблицу все строки с объектами

            for (StandardEntity entity : items) {
                // Rows are keyed by entity id, and a row already shown is filled again; groupBy
                // later removes all of them.
                Item newItem = container.containsId(entity.getId())
                        ? container.getItem(entity.getId()) : container.addItem(entity.getId());
                for (HashMap.Entry<String, Class<?>> property : allcolumns.entrySet()) {
                    newItem.getItemProperty(property.getKey())
                            .setValue(entity.getValue(property.getKey()));
                }
            }

            // Set again so the table picks up the properties and rows just added.
            setContainerDataSource(container); //Устанавливаем источник данных для таблицы

            //Устанавливаем стили на группу, которые раскрыты и не раскрыты
            this.setCellStyleGenerator(
                    (source, itemId, propertyId) -> {
                        //Свойство не существует, то и не будет найденная строка группой
                        if (propertyId == null) {
                            // A null property id asks for a style for the whole row, and every row
                            // gets "group".
                            return "group";
                        }
                        //Если объект есть группа
                        if (isGroup(itemId)) {
                            // A group row marks only its own grouping column: the column name is
                            // turned back to the raw name, where it has a localization, and
                            // compared with the group property, so with a localization from status
                            // to State the column State matches a group on status and gets
                            // expanded or not-expanded, while other columns get normal.
                            if (itemIdFindGroupInfo
                                    .get(itemId)
                                    .getProperty()
                                    .toString()
                                    .equals(revertLocalization.getOrDefault(propertyId.toString(), propertyId.toString()))) {

                                // generateGroupItems puts a false entry for every group, so this
                                // unboxing finds a value for every group row.
                                if (expandedGroups.get(itemIdFindGroupInfo.get(itemId))) {
                                    return "expanded v-expanded";
                                }
                                return "not-expanded";
                            }
                            return "normal";
                        }
                        // Entity rows get no cell style.
                        return null;
                    });
        }
    }

    /**
     * Follows the order of groupIds, that is the post-order of generateGroupItems.
     */
    public List<GroupInfo> getGroupInfos() {
        List<GroupInfo> groupInfos = new ArrayList<>();
        for (Object groupId : groupIds) {
            groupInfos.add(itemIdFindGroupInfo.get(groupId));
        }
        return groupInfos;
    }

    //Позволяет добавить действие на группы(когда на ячейке написано слово-ссылка)
    public void addActionsForGroupLinks(LinkClickAction linkClickAction) {
        clickActionsForGroupLinks.add(linkClickAction);
        actionManager.addAction(linkClickAction);
    }

    //Позволяет добавить действие на элементы, которые не являются группами(когда на ячейке написано слово-ссылка)
    public void addActionsForNotGroupLinks(LinkClickAction linkClickAction) {
        clickActionsForNotGroupLinks.add(linkClickAction);
        actionManager.addAction(linkClickAction);
    }

    /*Метод удаляет все свойства-коллекции*/
    private void removeAllSyntheticAndCollectionTypes() {
        ArrayList<MetaProperty> toDeleteMeta = new ArrayList<MetaProperty>();
        ArrayList<String> toDeleteHashMap = new ArrayList<>();
        String toDelete = null;
        Entity entity;
        // Only the first item is checked, so a property whose value there is null, or with no
        // items at all, is kept.
        if (!groupDataSource.getItems().isEmpty()) {
            entity = (Entity) groupDataSource.getItems().iterator().next();
            for (MetaProperty metaProperty : metaproperties) {
                toDelete = null;
                if (entity.getValue(metaProperty.getName()) instanceof Collection) {
                    toDelete = metaProperty.getName();
                }

                if (toDelete != null) {
                    toDeleteMeta.add(metaProperty);
                    toDeleteHashMap.add(toDelete);
                }
            }

            // Removal waits until the loop over metaproperties is done, so the list is not changed
            // while it is iterated.
            for (MetaProperty metaProperty : toDeleteMeta) {
                metaproperties.remove(metaProperty);
            }

            for (String toDeleteHash : toDeleteHashMap) {
                allcolumns.remove(toDeleteHash);
            }
        }
    }

    /*Генерируем Id для каждой группы, которые идут подряд
     * и привязываем итемы к группам и наоборот*/
    private void generateGroupItems(GroupInfo groupInfo, GroupInfo parentGroup) {
        // A null group starts the walk at the root groups.
        if (groupInfo == null) {
            List<GroupInfo> rootGroups = groupDataSource.rootGroups();
            for (GroupInfo rootGroup : rootGroups) {
                generateGroupItems(rootGroup, null);
            }
        } else {
            // Children get their ids before their parent: root A with children A1 and A2 gives A1
            // = 0, A2 = 1, A = 2.
            List<GroupInfo> childrensGroups = groupDataSource.getChildren(groupInfo);
            if (!childrensGroups.isEmpty()) {
                for (GroupInfo childrenGroup : childrensGroups) {
                    // parentGroup is passed on unchanged, so it stays null throughout.
                    generateGroupItems(childrenGroup, parentGroup);
                }
            }
            // Stored as an autoboxed Integer, which is also the key type in itemIdFindGroupInfo.
            Object itemId = countGroup++;
            // Every group starts collapsed.
            expandedGroups.put(groupInfo, false);
            groupInfoFindItemId.put(groupInfo, itemId);
            itemIdFindGroupInfo.put(itemId, groupInfo);
            groupIds.add(itemId);
        }
    }

    /*Действие обрабатывающее клики на группах*/
    private void addStandartActions() {
        // Toggles the group behind the clicked row; targets that are entity rows are ignored.
        ClickAction leftClickOnItem = new ClickAction("leftClickOnItem") {
            @Override
            public void handleAction(Object sender, Object target) {
                if (isGroup(target)) {
                    // True means collapse; false or a missing entry means expand.
                    if (expandedGroups.get(itemIdFindGroupInfo.get(target)) != null
                            && expandedGroups.get(itemIdFindGroupInfo.get(target))) {
                        if (expandedGroups.get(itemIdFindGroupInfo.get(target))) {
                            collapse(itemIdFindGroupInfo.get(target));
                        }
                    } else {
                        expand(itemIdFindGroupInfo.get(target));
                    }
                }
            }
        };

        // Registered so that itemClickListener can pass it to actionManager.handleAction.
        getActionManager().addAction(leftClickOnItem);

        // All group rows share this one action; entity rows get no entry, so property click
        // actions apply to them.
        for (Object groupId : groupIds) {
            itemClickActions.put(groupId, leftClickOnItem);
        }
    }

    /*Устанавливаем процентную ширину для колонок*/
    public void setColumnsWidthProcent(HashMap<String, Integer> columnsWidth) {

        this.columnsWidth = columnsWidth;
        procentColumns = true;
        // A fixed id lets the browser script below find the table element.
        thisTable.setId("myId");

        // Registers a server-side function that the browser calls back with the table's client
        // width.
        Page.getCurrent().
                getJavaScript().addFunction("myGetWidth", arguments -> {
            // Pixel width is width / 100 * percent: a client width of 1200 and an entry of 25
            // gives 300.
            double width = arguments.getNumber(0);
            Integer widthOfAllColumns = 0;
            for (HashMap.Entry<String, Integer> entry : columnsWidth.entrySet()) {
                widthOfAllColumns += entry.getValue();
            }
            // Percents must add up to between 0 and 100; anything else throws inside the callback
            // and sets no width.
            if (widthOfAllColumns <= 100 && widthOfAllColumns >= 0) { //Если ширина процентная
                for (HashMap.Entry<String, Integer> entry : columnsWidth.entrySet()) {
                    double widthCalculated = (width / 100) * entry.getValue();
                    // Keys may be raw names; the localized column name is used when one exists.
                    if (straightLocalization.get(entry.getKey()) != null) {
                        thisTable.setColumnWidth(straightLocalization.get(entry.getKey()), (int) widthCalculated);
                    } else {
                        thisTable.setColumnWidth(entry.getKey(), (int) widthCalculated);
                    }
                }
            } else {
                throw new IllegalArgumentException("Общая ширина всех колонок больше 100% или меньше 0%");
            }
        });

        // Runs in the browser and passes the table's clientWidth back to myGetWidth, completing
        // the round trip.
        Page.getCurrent().getJavaScript().execute("myGetWidth(document." +
                "getElementById('" + thisTable.getId() + "').clientWidth);");
    }

    /*Проверка, является ли itemId группой*/
    private boolean isGroup(Object itemId) {
        return itemIdFindGroupInfo.get(itemId) != null;
    }

    public void groupBy(String... columnIds) {

        // Only this call's properties are kept; expand leaves them blank in entity rows.
        groups.clear();
        groups.addAll(Arrays.asList(columnIds)); //Добавляем в список все свойства, по которым идет группировка
        removeAllSyntheticAndCollectionTypes();
        setLocalization();
        // Drops the entity rows loaded by init.
        removeAllItems(); //Удаляем предыдущую группировку
        Preconditions.checkNotNullArgument(columnIds);

        /*Удаляем все столбцы, для того, чтобы зашить в них лэйауты компонентом и текстом группы*/
        for (HashMap.Entry<String, Class<?>> property : allcolumns.entrySet()) {
            // Each key is tried under its reverted, localized and own name, so the column is
            // removed whichever name it was added under.
            getContainerDataSource().removeContainerProperty(revertLocalization.get(property.getKey()));
            getContainerDataSource().removeContainerProperty(straightLocalization.get(property.getKey()));
            getContainerDataSource().removeContainerProperty(property.getKey());
        }

        /*Старые значения, которые уже не нужны, заменяются
        * лэйаутом с лэйблом и текстом группы*/
        // Grouping columns are added before the remaining ones.
        for (String columnId : columnIds) {

            // The localized name is used when one exists, and it must be a key of allcolumns;
            // otherwise a RuntimeException is thrown.
            if (straightLocalization.get(columnId) != null) {
                if (allcolumns.get(straightLocalization.get(columnId)) == null) {
                    throw new RuntimeException("Такой колонки не существует!");
                }
                container.addContainerProperty(straightLocalization.get(columnId),
                        HorizontalLayout.class, null);
            } else {
                if (allcolumns.get(columnId) == null) {
                    throw new RuntimeException("Такой колонки не существует!");
                }
                container.addContainerProperty(columnId, HorizontalLayout.class, null);
            }
        }

        // Every other column is added back with the HorizontalLayout type, so group and entity
        // rows can hold layouts in every cell.
        for (HashMap.Entry<String, Class<?>> property : allcolumns.entrySet()) {
            if (!container.getContainerPropertyIds().contains(property.getKey())) {
                container.addContainerProperty(property.getKey(), HorizontalLayout.class, null);
            }
        }

        setContainerDataSource(container);

        // Each id is resolved as a property path on the datasource's meta class, so the raw
        // property name is expected here.
        Object[] properties = new Object[columnIds.length];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = groupDataSource.getMetaClass().getPropertyPath(columnIds[i]);
        }
        //Группируем данные
        groupDataSource.groupBy(properties);
        removeAllItems();
        groupIds.clear();
        itemIdFindGroupInfo.clear();
        groupInfoFindItemId.clear();
        expandedGroups.clear();
        //Генерируем для каждой группы свой айтемИд
        generateGroupItems(null, null);
        //Добавляем строки с уже сгенерированными айтемИд
        addGroupsInTable(null, null);

        //Устанавливаем для каждой строки таблицы стандартное действие on Click
        addItemClickListener(itemClickListener);

        //Устанавливаем стандартные действия на группы
        addStandartActions();
    }

    private void setDatasource(GroupDatasource groupDatasourcenew) {
        groupDataSource = groupDatasourcenew;
    }

    /**
     * Adds a single group row, or every root row when groupInfo is null; child rows are added only
     * by expand.
     */
    private void addGroupsInTable(GroupInfo groupInfo, GroupInfo parentGroup) {
        if (groupInfo == null) { //Проходимся по всем rootGroup
            List<GroupInfo> groupInfos = groupDataSource.rootGroups();
            for (GroupInfo groupInfoRoot : groupInfos) {
                addGroupsInTable(groupInfoRoot, null);
            }
        } else {
            // The id comes from generateGroupItems, which must have run first.
            Object itemId = groupInfoFindItemId.get(groupInfo); //Проверить на null
            Item item;

            if (parentGroup == null) {  //Если добавляемый группа - рут
                // Roots are appended in order.
                item = addItem(itemId);
            } else {
                // Each child is put directly after its parent, ahead of siblings added earlier, so
                // expand adds the children last to first.
                item = addItemAfter(groupInfoFindItemId.get(parentGroup), itemId); //Устанавливаем группу, после ее родителя
            }

            //Название группы
            String replacedName = "";
            // A name set through setReplaceNameGroups for this group value wins; a null result
            // means the name is derived below.
            if (replaceNameGroups(groupInfo.getValue(), groupInfo.getProperty().toString()) != null) {
                replacedName = replaceNameGroups(groupInfo.getValue(), groupInfo.getProperty().toString());
            } else {
                //берем первый попавшийся для группы
                Entity groupChild = (Entity) groupDataSource.getChildItems(groupInfo).iterator().next();
                // If the property holds an entity, its instance name is shown; otherwise the
                // value's text, or an empty string for a null value.
                if (groupChild.getValue(groupInfo.getProperty().toString()) instanceof Entity) {
                    Entity replacedNameEntity = groupChild.getValue(groupInfo.getProperty().toString());
                    if (replacedNameEntity != null) {
                        replacedName = replacedNameEntity.getInstanceName();
                    } else {
                        replacedName = null; //возможна некорректность
                    }
                } else if (groupInfo.getValue() == null) {
                    replacedName = "";
                } else {
                    replacedName = groupInfo.getValue().toString();
                }
            }

            HorizontalLayout rowLayout = new HorizontalLayout();  //Объединяем все компоненты в ячейку
            // An empty label carrying the expander style acts as the toggle icon.
            rowLayout.addComponent(labelFactory("", "c-grouptable-group-cell-expander", ContentMode.TEXT));

            // The group's first item decides whether the name is shown as a link, namely when its
            // value of the group property is an entity.
            Object firstEntityId = groupDataSource.getGroupItemIds(groupInfo).iterator().next();

            /*Если первый попавшийся в группе реальзует Entity,
             то это может быть возможно ссылкой, которой можно задать поведение*/
            if (Objects.requireNonNull(groupDataSource.getItem(firstEntityId)).
                    getValue(groupInfo.getProperty().toString()) instanceof Entity) {
                Label link = labelFactory(String.valueOf(replacedName), "label-margin link", ContentMode.TEXT);
                rowLayout.addComponent(link);
            } else {
                rowLayout.addComponent(labelFactory(replacedName, "label-margin", ContentMode.TEXT));
            }

            // Each group row carries its own copy of the CSS.
            Label labelstyle = labelFactory(styles, "", ContentMode.HTML);

            // Three cases: a link label on a group with registered link actions runs those actions
            // with the label as target; a link label without actions, or any other label, toggles
            // the group; clicks outside a Label do nothing.
            rowLayout.addLayoutClickListener(event -> {
                if (event.getClickedComponent() instanceof Label
                        && ((Label) event.getClickedComponent()).getStyleName().equals("label-margin link")
                        && hasGroupLinkAction(groupInfo)) {
                    for (LinkClickAction linkClickAction : clickActionsForGroupLinks) {
                        if (linkClickAction.groupInfo.equals(groupInfo)) {
                            actionManager.handleAction(linkClickAction, thisTable, event.getClickedComponent());
                        }
                    }
                } else if (event.getClickedComponent() instanceof Label
                        && ((Label) event.getClickedComponent()).getStyleName().equals("label-margin link")
                        && !hasGroupLinkAction(groupInfo)) {
                    // itemId is captured from the enclosing call, so the lookup returns this row's
                    // own GroupInfo.
                    if (!expandedGroups.get(itemIdFindGroupInfo.get(itemId))) {
                        expand(itemIdFindGroupInfo.get(itemId));
                    } else if (expandedGroups.get(itemIdFindGroupInfo.get(itemId))) {
                        collapse(itemIdFindGroupInfo.get(itemId));
                    }
                } else if (event.getClickedComponent() instanceof Label
                        && !((Label) event.getClickedComponent()).getStyleName().equals("label-margin link")) {
                    if (!expandedGroups.get(itemIdFindGroupInfo.get(itemId))) {
                        expand(itemIdFindGroupInfo.get(itemId));
                    } else if (expandedGroups.get(itemIdFindGroupInfo.get(itemId))) {
                        collapse(itemIdFindGroupInfo.get(itemId));
                    }
                }
            });

            rowLayout.addComponent(labelstyle);


            // The layout goes only into the grouping column, found by its localized name when
            // there is one; the row's other cells stay null.
            if (straightLocalization.get(groupInfo.getProperty().toString()) != null) {
                item.
                        getItemProperty(straightLocalization.get(groupInfo.getProperty().toString())).
                        setValue(rowLayout);
            } else {
                item.
                        getItemProperty(groupInfo.getProperty().toString()).
                        setValue(rowLayout);
            }
        }
    }

    //Проверяет, задано ли действие на ссылке данной группы
    private boolean hasGroupLinkAction(GroupInfo groupInfo) {
        // The first registered action with an equal GroupInfo is enough.
        for (LinkClickAction linkClickAction : clickActionsForGroupLinks) {
            if (groupInfo.equals(linkClickAction.groupInfo)) {
                return true;
            }
        }
        return false;
    }

    //Генерируем лейбл, задавая ему имя, стиль и контент режим нашей страницы
    private Label labelFactory(String name, String styleName, ContentMode contentMode) {
        // ContentMode.HTML is used only for the CSS label; every other label is plain text.
        Label newLabel = new Label(name, contentMode);
        newLabel.setStyleName(styleName);
        return newLabel;
    }

    //Задаем для каждого объекта имя, которое мы хотим показать, а не То, которое имеется у объекта в системе
    public void setReplaceNameGroups(String currentName, String wantedName, Boolean addPropertyToName) {
        // Both maps are written together, which keeps replaceNames and addPropertyToName aligned
        // for replaceNameGroups.
        replaceNames.put(currentName, wantedName);
        this.addPropertyToName.put(currentName, addPropertyToName);
    }

    //Возвращает заданное имя группы, при необходимости дополненное локализованным названием свойства
    private String replaceNameGroups(Object currentName, String property) {
        // The lookup key is the group's value: after setReplaceNameGroups("NEW", "New", true) and
        // a localization from status to State, a status group with value "NEW" is named "New
        // State".
        if (replaceNames.get(currentName) != null && !addPropertyToName.get(currentName)) {
            return replaceNames.get(currentName);
        } else if (replaceNames.get(currentName) != null && addPropertyToName.get(currentName)) {
            return replaceNames.get(currentName) + " " + straightLocalization.getOrDefault(property, property);
        }
        // Null tells addGroupsInTable to derive the name itself.
        return null;
    }

    //Раскрываем группу: добавляем ее подгруппы или, если она последняя, ее элементы
    public void expand(GroupInfo groupInfo) {
        // The children are fetched from the datasource each time, so expand relies on the grouping
        // done by groupBy.
        List<GroupInfo> childrens = groupDataSource.getChildren(groupInfo);

        //Раскрываем группы, которые не были раскрыты
        if ((expandedGroups.get(groupInfo) == null || !expandedGroups.get(groupInfo)) && childrens.size() > 0) {
            // Each child goes directly after the group row, so they are added last to first.
            for (int i = childrens.size() - 1; i >= 0; i--) {
                addGroupsInTable(childrens.get(i), groupInfo);
            }
            expandedGroups.put(groupInfo, true);
        } else if (
                (expandedGroups.get(groupInfo) == null || !expandedGroups.get(groupInfo)) && childrens.size() == 0) { //Это последняя группа
            // A group with no subgroups shows its entities, each inserted after the row added
            // before it, starting at the group row.
            List<Entity> entities = groupDataSource.getChildItems(groupInfo);
            Object previousItemId = groupInfoFindItemId.get(groupInfo);
            for (Entity entity : entities) {
                Item item = addItemAfter(previousItemId, entity.getId());
                previousItemId = entity.getId();
                // Every meta property gets a layout, but grouping properties stay empty, so the
                // grouped value is shown only on the group row.
                for (MetaProperty metaProperty : metaproperties) {
                    HorizontalLayout layout = new HorizontalLayout();
                    if (!groups.contains(metaProperty.getName())) {
                        // As for group rows, the group's first item decides whether this property
                        // is rendered as a link.
                        Object firstEntityId = groupDataSource.getGroupItemIds(groupInfo).iterator().next();
                        String property = metaProperty.getName();
                        if (Objects.requireNonNull(groupDataSource.getItem(firstEntityId)).
                                getValue(property) instanceof Entity) {
                            String name = null;
                            // If the referenced entity is null, the NullPointerException is caught
                            // and printed, and the label is created with a null name.
                            try {
                                Entity innerEntity = entity.getValue(property);
                                if (innerEntity.getInstanceName() == null) {
                                    name = innerEntity.toString();
                                } else {
                                    name = innerEntity.getInstanceName();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            Label link = labelFactory(name, "label-margin link", ContentMode.TEXT);
                            layout.addComponent(link);

                            // A click anywhere in the cell runs every not-group link action whose
                            // itemId equals this entity's id, with the table as both sender and
                            // target.
                            layout.addLayoutClickListener(new LayoutEvents.LayoutClickListener() {
                                @Override
                                public void layoutClick(LayoutEvents.LayoutClickEvent event) {
                                    for (LinkClickAction linkClickAction : clickActionsForNotGroupLinks) {
                                        if (linkClickAction.itemId.equals(entity.getId())) {
                                            actionManager.handleAction(linkClickAction, thisTable, thisTable);
                                        }
                                    }
                                }
                            });
                        } else {
                            // Non-entity values are shown as plain text labels.
                            layout.addComponent(labelFactory(Objects.toString(entity.getValue(metaProperty.getName()), null), "", ContentMode.TEXT));
                        }
                    }
                    // The cell is found by its localized column name when one exists, matching how
                    // groupBy named the columns.
                    if (straightLocalization.get(metaProperty.getName()) != null) {
                        item.
                                getItemProperty(straightLocalization.get(metaProperty.getName())).
                                setValue(layout);
                    } else {
                        item.
                                getItemProperty(metaProperty.getName()).
                                setValue(layout);
                    }
                }
            }
            expandedGroups.put(groupInfo, true);
        }
    }

    //Рекурсивно убираем все элементы и подгруппы
    public void collapse(GroupInfo groupInfo) { //Рекурсивно убирает все группы начиная с родителя
        // Children are fetched before the state check, so the datasource is queried even for
        // unknown groups.
        List<GroupInfo> childrens = groupDataSource.getChildren(groupInfo);
        // Groups never registered by generateGroupItems are ignored.
        if (expandedGroups.get(groupInfo) == null) {
            return;
        }
        // An expanded inner group first collapses each child, which removes that child's
        // descendants, and then removes the child's own row: collapsing A whose child A1 holds
        // entities removes those entity rows, then the row of A1.
        if (expandedGroups.get(groupInfo) && !(childrens.isEmpty())) {
            for (GroupInfo groupInfoChild : childrens) { //Проходимся по всем группам
                collapse(groupInfoChild); //Рекурсивно вызываем, чтобы дойти до самого листа
                removeItem(groupInfoFindItemId.get(groupInfoChild));
            }
        } else if (expandedGroups.get(groupInfo) && (childrens.isEmpty())) {
            //Текущая группа последняя
            List<Entity> childItems = groupDataSource.getChildItems(groupInfo);
            // Entity rows were added under their entity ids, so they are removed by the same ids.
            for (Entity entity : childItems) {
                removeItem(entity.getId());
            }
        }
        // Marked collapsed even when nothing was shown.
        expandedGroups.put(groupInfo, false);
    }

    /**
     * Column names change only when setLocalization runs, that is during init or groupBy, so
     * localizations must be added before those calls.
     */
    public void addLocalizationNames(String target, String localization) {
        straightLocalization.put(target, localization);
        revertLocalization.put(localization, target);
    }

    /*Устанавливаем засчет имеющейся локализации(если она есть)
     * названия столбцам элементам*/
    private void setLocalization() {
        // allcolumns is rebuilt: an entry whose key has a localization moves to the localized key,
        // so status with type String becomes State with type String.
        ArrayList<String> toDelete = new ArrayList<>();
        HashMap<String, Class<?>> toPut = new HashMap<>();
        for (HashMap.Entry<String, Class<?>> column : allcolumns.entrySet()) {
            if (straightLocalization.get(column.getKey()) != null) {
                toPut.put(straightLocalization.get(column.getKey()), column.getValue());
                toDelete.add(column.getKey());
            } else {
                toPut.put(column.getKey(), column.getValue());
            }
        }
        // The old map is emptied and then replaced by the rebuilt one.
        allcolumns.clear();
        allcolumns = toPut;
    }

    /*Получаем все столбцы класса и его суперклассов рекурсивно*/
    private void getAllColumns(MetaClass children, MetaClass currentClass) {
        //Проверка на заблуждение ссылки
        if (currentClass != null) {

            // Only the top-level call walks the ancestors, because recursive calls pass a non-null
            // first argument; ancestors whose name contains "sys" are skipped.
            if (children == null) {
                List<MetaClass> ancestors = currentClass.getAncestors();
                for (MetaClass ancestor : ancestors) {
                    if (!ancestor.getName().contains("sys")) {
                        getAllColumns(currentClass, ancestor);
                    }
                }
            }
            // Only the class's own properties are added here, so each ancestor adds its own; a
            // repeated name overwrites the earlier column entry.
            if (currentClass.getOwnProperties() != null) {
                for (MetaProperty property : currentClass.getOwnProperties()) {
                    metaproperties.add(property);
                    allcolumns.put(property.getName(), property.getJavaType());
                }
            }
        }
    }

    /**
     * Runs from itemClickListener for rows with no ClickAction whose item id and property id both
     * match the action.
     */
    public void addPropertyClickActions(PropertyClickAction propertyClickAction) {
        propertyClickActions.add(propertyClickAction);
        actionManager.addAction(propertyClickAction);
    }

    /**
     * expandedGroups is keyed by GroupInfo, so the argument must be a GroupInfo; any other object
     * gives false.
     */
    public boolean isExpanded(Object groupItemId) {
        if (expandedGroups.get(groupItemId) != null) {
            return expandedGroups.get(groupItemId);
        }
        return false;
    }

    //Проверяет, есть ли у выбранной группы подгруппы
    private boolean hasGroups(Object itemId) {
        // An item id that is not a group gives a null GroupInfo to the datasource.
        GroupInfo groupInfo = itemIdFindGroupInfo.get(itemId);
        return groupDataSource.hasChildren(groupInfo);
    }

    /**
     * Replaces only the reference; no columns or rows are rebuilt.
     */
    public void setGroupDataSource(GroupDatasource groupDataSource) {
        this.groupDataSource = groupDataSource;
    }

    //Биндит лабел и событие на нем
    abstract public static class ClickAction extends Action implements Action.Listener {
        /**
         * Subclasses give the behaviour in handleAction; the caption is passed to Action.
         */
        public ClickAction(String caption) {
            super(caption);
        }

        abstract public void handleAction(Object sender, Object target);
    }

    //Биндит Объект и действие над ним
    abstract public static class PropertyClickAction extends Action implements Action.Listener {
        /**
         * Compared with equals against the clicked row and column, so both must be non-null.
         */
        Object propertyId;
        Object itemId;

        public PropertyClickAction(String caption, Object itemId, Object propertyId) {
            super(caption);
            this.itemId = itemId;
            this.propertyId = propertyId;
        }

        //Хэдлит действие над объектом
        abstract public void handleAction(Object sender, Object target);
    }

    /**
     * Used for two kinds of link: group links match on groupInfo, and entity links added by expand
     * match on itemId, so the field being matched must be non-null.
     */
    abstract public static class LinkClickAction extends Action implements Action.Listener {
        GroupInfo groupInfo;
        Object itemId;

        public LinkClickAction(String caption, GroupInfo groupInfo, Object itemId) {
            super(caption);
            this.groupInfo = groupInfo;
            this.itemId = itemId;
        }

        /**
         * Group links receive the clicked label as target; entity links receive the table.
         */
        abstract public void handleAction(Object sender, Object target);
    }
}
