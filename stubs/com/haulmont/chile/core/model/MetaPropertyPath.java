/*
 * Stand-in for the CUBA platform: the path to a property; its text is the property name.
 */
package com.haulmont.chile.core.model;

public class MetaPropertyPath {

    private final MetaProperty metaProperty;

    public MetaPropertyPath(MetaProperty metaProperty) {
        this.metaProperty = metaProperty;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetaPropertyPath && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return metaProperty.getName();
    }
}
