/*
 * Stand-in for the CUBA platform: the metadata of an entity class, built from the class by
 * reflection. An @Entity class takes its entity name; a platform base class is named "sys$" and
 * its simple name.
 */
package com.haulmont.chile.core.model;

import com.haulmont.cuba.core.entity.Entity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class MetaClass {

    private final Class<?> javaClass;

    public MetaClass(Class<?> javaClass) {
        this.javaClass = javaClass;
    }

    public String getName() {
        javax.persistence.Entity entity = javaClass.getAnnotation(javax.persistence.Entity.class);
        return entity != null ? entity.name() : "sys$" + javaClass.getSimpleName();
    }

    public List<MetaClass> getAncestors() {
        List<MetaClass> ancestors = new ArrayList<>();
        for (Class<?> c = javaClass.getSuperclass(); c != null && Entity.class.isAssignableFrom(c); c = c.getSuperclass()) {
            ancestors.add(new MetaClass(c));
        }
        return ancestors;
    }

    public List<MetaProperty> getOwnProperties() {
        List<MetaProperty> properties = new ArrayList<>();
        for (Field field : javaClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                properties.add(new MetaProperty(field.getName(), field.getType()));
            }
        }
        return properties;
    }

    /**
     * Looks in this class and its ancestors; null when no such property exists.
     */
    public MetaPropertyPath getPropertyPath(String property) {
        List<MetaClass> classes = getAncestors();
        classes.add(0, this);
        for (MetaClass metaClass : classes) {
            for (MetaProperty metaProperty : metaClass.getOwnProperties()) {
                if (metaProperty.getName().equals(property)) {
                    return new MetaPropertyPath(metaProperty);
                }
            }
        }
        return null;
    }
}
