/*
 * Stand-in for the CUBA platform: a datasource of entities that groups them by property paths.
 */
package com.haulmont.cuba.gui.data;

import com.haulmont.chile.core.model.MetaClass;
import com.haulmont.cuba.core.entity.Entity;

import java.util.Collection;
import java.util.List;

public interface GroupDatasource<T extends Entity<K>, K> {

    /**
     * Loads the entities again and groups them as before.
     */
    void refresh();

    MetaClass getMetaClass();

    Collection<T> getItems();

    T getItem(K id);

    /**
     * Groups by the first path, each group again by the next one, and so on.
     */
    void groupBy(Object[] properties);

    List<GroupInfo> rootGroups();

    List<GroupInfo> getChildren(GroupInfo groupInfo);

    boolean hasChildren(GroupInfo groupInfo);

    /**
     * All entities under the group, those of its subgroups too.
     */
    List<T> getChildItems(GroupInfo groupInfo);

    Collection<K> getGroupItemIds(GroupInfo groupInfo);
}
