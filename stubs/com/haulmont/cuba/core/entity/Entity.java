/*
 * Stand-in for the CUBA platform: an entity with an id.
 */
package com.haulmont.cuba.core.entity;

import com.haulmont.chile.core.model.Instance;

public interface Entity<T> extends Instance {

    T getId();
}
