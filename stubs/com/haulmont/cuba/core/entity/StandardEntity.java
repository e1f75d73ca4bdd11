/*
 * Stand-in for the CUBA platform: the base class of entities with a UUID id, given when the
 * entity is created. Values are read from the fields of the class and its superclasses.
 */
package com.haulmont.cuba.core.entity;

import com.haulmont.chile.core.annotations.NamePattern;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.UUID;

@MappedSuperclass
public abstract class StandardEntity implements Entity<UUID>, Serializable {

    @Id
    @Column(name = "ID")
    protected UUID id = UUID.randomUUID();

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V getValue(String property) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(property);
                field.setAccessible(true);
                return (V) field.get(this);
            } catch (NoSuchFieldException e) {
                // looked for further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No property " + property + " in " + getClass().getName());
    }

    @Override
    public String getInstanceName() {
        NamePattern namePattern = getClass().getAnnotation(NamePattern.class);
        if (namePattern == null) {
            return null;
        }
        String[] parts = namePattern.value().split("\\|");
        String[] properties = parts[1].split(",");
        Object[] values = new Object[properties.length];
        for (int i = 0; i < properties.length; i++) {
            values[i] = getValue(properties[i].trim());
        }
        return String.format(parts[0], values);
    }
}
