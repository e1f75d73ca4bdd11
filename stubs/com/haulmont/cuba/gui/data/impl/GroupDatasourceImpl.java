/*
 * Stand-in for the CUBA platform: a group datasource held in memory. refresh loads the entities
 * from the list it was given, as the platform loads them from its database. groupBy keeps the
 * groups in the order their values first appear; a null value is a group of its own.
 */
package com.haulmont.cuba.gui.data.impl;

import com.haulmont.chile.core.model.MetaClass;
import com.haulmont.cuba.core.entity.Entity;
import com.haulmont.cuba.gui.data.GroupDatasource;
import com.haulmont.cuba.gui.data.GroupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * refresh copies the given list into the items and groups them again by the paths last passed to
 * groupBy. groupBy rebuilds the subgroup and entity maps one level per path, recursing into each
 * group. getChildren, hasChildren and getChildItems read those maps and give an empty list for a
 * group they do not hold.
 */
public class GroupDatasourceImpl<T extends Entity<K>, K> implements GroupDatasource<T, K> {

    private final MetaClass metaClass;
    private final List<T> source;
    private final List<T> items = new ArrayList<>();
    private Object[] properties = new Object[0];
    // Subgroups of each group; the root groups are under null.
    private final Map<GroupInfo, List<GroupInfo>> children = new HashMap<>();
    private final Map<GroupInfo, List<T>> groupItems = new HashMap<>();

    public GroupDatasourceImpl(Class<T> entityClass, List<T> source) {
        this.metaClass = new MetaClass(entityClass);
        this.source = source;
    }

    @Override
    public void refresh() {
        items.clear();
        items.addAll(source);
        groupBy(properties);
    }

    @Override
    public MetaClass getMetaClass() {
        return metaClass;
    }

    @Override
    public Collection<T> getItems() {
        return items;
    }

    @Override
    public T getItem(K id) {
        for (T item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void groupBy(Object[] properties) {
        this.properties = properties;
        children.clear();
        groupItems.clear();
        group(null, items, 0);
    }

    private void group(GroupInfo parent, List<T> entities, int level) {
        if (level == properties.length) {
            return;
        }
        Map<GroupInfo, List<T>> groups = new LinkedHashMap<>();
        for (T entity : entities) {
            Object value = entity.getValue(properties[level].toString());
            groups.computeIfAbsent(new GroupInfo(properties[level], value, parent), g -> new ArrayList<>()).add(entity);
        }
        children.put(parent, new ArrayList<>(groups.keySet()));
        for (Map.Entry<GroupInfo, List<T>> entry : groups.entrySet()) {
            groupItems.put(entry.getKey(), entry.getValue());
            group(entry.getKey(), entry.getValue(), level + 1);
        }
    }

    @Override
    public List<GroupInfo> rootGroups() {
        return getChildren(null);
    }

    @Override
    public List<GroupInfo> getChildren(GroupInfo groupInfo) {
        return children.getOrDefault(groupInfo, Collections.emptyList());
    }

    @Override
    public boolean hasChildren(GroupInfo groupInfo) {
        return !getChildren(groupInfo).isEmpty();
    }

    @Override
    public List<T> getChildItems(GroupInfo groupInfo) {
        return groupItems.getOrDefault(groupInfo, Collections.emptyList());
    }

    @Override
    public Collection<K> getGroupItemIds(GroupInfo groupInfo) {
        List<K> ids = new ArrayList<>();
        for (T item : getChildItems(groupInfo)) {
            ids.add(item.getId());
        }
        return ids;
    }
}
