/*
 * Lookup screen controller that adds nothing to AbstractLookup's behavior.
 */
package com.company.grouptableaddontest.web.newentity;

import com.haulmont.cuba.gui.components.AbstractLookup;

public class NewEntityBrowse extends AbstractLookup {
}
