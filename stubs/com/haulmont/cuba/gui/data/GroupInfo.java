/*
 * Stand-in for the CUBA platform: one group of a GroupDatasource, the value of a property under a
 * parent group. Two groups are equal when their properties, values and parents are.
 */
package com.haulmont.cuba.gui.data;

import java.util.Objects;

public class GroupInfo {

    private final Object property;
    private final Object value;
    private final GroupInfo parent;

    public GroupInfo(Object property, Object value, GroupInfo parent) {
        this.property = property;
        this.value = value;
        this.parent = parent;
    }

    public Object getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupInfo)) {
            return false;
        }
        GroupInfo other = (GroupInfo) o;
        return property.equals(other.property) && Objects.equals(value, other.value)
                && Objects.equals(parent, other.parent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(property, value, parent);
    }
}
