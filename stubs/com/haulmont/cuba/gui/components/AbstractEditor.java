/*
 * Stand-in for the CUBA platform: the base of entity editor screen controllers.
 */
package com.haulmont.cuba.gui.components;

import com.haulmont.cuba.core.entity.Entity;

public class AbstractEditor<T extends Entity> extends AbstractWindow {
}
