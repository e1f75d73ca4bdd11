/*
 * Editor screen controller for NewEntity that adds nothing to AbstractEditor's behavior.
 */
package com.company.grouptableaddontest.web.newentity;

import com.company.grouptableaddontest.entity.NewEntity;
import com.haulmont.cuba.gui.components.AbstractEditor;

public class NewEntityEdit extends AbstractEditor<NewEntity> {
}
