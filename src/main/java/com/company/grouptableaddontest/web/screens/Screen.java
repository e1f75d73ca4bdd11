/*
 * Screen controller that receives a GroupTableAddon, a Filter and a NewEntity group datasource by
 * injection, matched to screen components by field name. During init it only prints a fixed
 * message.
 */
package com.company.grouptableaddontest.web.screens;

import com.company.grouptableaddontest.entity.NewEntity;
import com.company.grouptableaddontest.web.gui.components.GroupTableAddon;
import com.haulmont.cuba.gui.components.AbstractWindow;
import com.haulmont.cuba.gui.components.Filter;
import com.haulmont.cuba.gui.data.GroupDatasource;

import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

public class Screen extends AbstractWindow {

	@Inject
	private GroupTableAddon blablabla;
	@Inject
	private Filter newEntitiesFilter;
	@Inject
	private GroupDatasource<NewEntity,UUID> newEntitiesDs;
		
	@Override
	public void init(Map<String, Object> params) {
		System.out.println("мдяя");
	}



}
