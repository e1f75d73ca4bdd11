/*
 * Builds the grouping table from a screen XML element. createComponent asks the factory for a
 * GroupTableAddon and assigns its id. loadComponent then resolves the optional datasource
 * attribute, refreshes and reinitialises the table with it, and finally applies width and height.
 */
package com.company.grouptableaddontest.web.gui.xml.layout.loaders;

import com.company.grouptableaddontest.web.gui.components.GroupTableAddon;
import com.haulmont.cuba.gui.GuiDevelopmentException;
import com.haulmont.cuba.gui.data.GroupDatasource;
import com.haulmont.cuba.gui.xml.layout.loaders.AbstractComponentLoader;

import org.apache.commons.lang.StringUtils;

public class GroupTableAddonLoader extends
		AbstractComponentLoader<GroupTableAddon> {

	/**
	 * Set only in loadComponent. It stays null when the datasource attribute is blank, and
	 * initTable then does nothing.
	 */
	GroupDatasource ds;

	@Override
	public void createComponent() {
		resultComponent = factory.createComponent(GroupTableAddon.class);
		loadId(resultComponent, element);

	}

	@Override
	public void loadComponent() {

		String datasource = element.attributeValue("datasource");
		if (!StringUtils.isBlank(datasource)) {
			// The cast assumes the named datasource is a GroupDatasource; any other kind fails
			// with ClassCastException.
			ds = (GroupDatasource) context.getDsContext().get(datasource);
			if (ds == null)
				throw new GuiDevelopmentException(
						"Can't find datasource by name: " + datasource,
						context.getCurrentFrameId());

			resultComponent.setDatasource(ds);

		}
		initTable();

		String width = element.attributeValue("width");
		resultComponent.setWidth(width);

		String height = element.attributeValue("height");
		resultComponent.setHeight(height);

		resultComponent = getResultComponent();
	}

	public void initTable() {
		if (ds != null) {
			ds.refresh();
			resultComponent.reinit(ds);
		}
	}

}
