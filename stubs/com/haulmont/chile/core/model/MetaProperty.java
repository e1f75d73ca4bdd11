/*
 * Stand-in for the CUBA platform: one property of an entity class, read from its field.
 */
package com.haulmont.chile.core.model;

public class MetaProperty {

    private final String name;
    private final Class<?> javaType;

    public MetaProperty(String name, Class<?> javaType) {
        this.name = name;
        this.javaType = javaType;
    }

    public String getName() {
        return name;
    }

    public Class<?> getJavaType() {
        return javaType;
    }
}
