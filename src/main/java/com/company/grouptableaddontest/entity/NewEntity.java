/*
 * Defines a persisted entity on the GROUPTABLEADDONTEST_NEW_ENTITY table with two string columns,
 * name and asdasd, reached through plain getters and setters on top of StandardEntity.
 */
package com.company.grouptableaddontest.entity;

import com.haulmont.chile.core.annotations.NamePattern;
import com.haulmont.cuba.core.entity.StandardEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The name pattern builds the entity's display caption from the name value.
 */
@NamePattern("%s|name")
@Table(name = "GROUPTABLEADDONTEST_NEW_ENTITY")
@Entity(name = "grouptableaddontest$NewEntity")
public class NewEntity extends StandardEntity {
    private static final long serialVersionUID = 5995523800206872376L;

    @Column(name = "NAME")
    protected String name;

    @Column(name = "ASDASD")
    protected String asdasd;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAsdasd(String asdasd) {
        this.asdasd = asdasd;
    }

    public String getAsdasd() {
        return asdasd;
    }


}
