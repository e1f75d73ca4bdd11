/*
 * Stand-in for the CUBA platform: an object whose values are read by property name, with an
 * instance name. Not generic, so the values keep their types where an Entity is used raw.
 */
package com.haulmont.chile.core.model;

public interface Instance {

    <V> V getValue(String property);

    /**
     * Built from the class's @NamePattern; null when the class has none.
     */
    String getInstanceName();
}
