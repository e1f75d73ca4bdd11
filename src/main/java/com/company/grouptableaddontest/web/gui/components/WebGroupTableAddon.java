/*
 * Adapts the grouping table contract to CUBA's web layer by wrapping a single VaadinGroupTable and
 * forwarding each call to it unchanged. All datasource, group and click-handler state lives in
 * that wrapped table, so this class keeps no fields of its own.
 */
package com.company.grouptableaddontest.web.gui.components;

import com.haulmont.cuba.gui.data.GroupDatasource;
import com.haulmont.cuba.gui.data.GroupInfo;
import com.haulmont.cuba.web.gui.components.WebAbstractComponent;

import java.util.HashMap;
import java.util.List;

public class WebGroupTableAddon
		extends
		WebAbstractComponent<VaadinGroupTable>
		implements GroupTableAddon {

	/**
	 * The wrapped table is created here, eagerly, so every forwarding method can rely on component
	 * being non-null.
	 */
	public WebGroupTableAddon() {
		component = new VaadinGroupTable();
	}

	@Override
	public void setId(String id) {
		component.setId(id);
	}

	@Override
	public void reinit(GroupDatasource groupDatasource) {
		component.reinit(groupDatasource);
	}

	@Override
	public boolean isExpanded(Object itemId) {

		return component.isExpanded(itemId);
	}

	/**
	 * Returns whatever list the wrapped table gives back; this class neither keeps nor rebuilds
	 * it.
	 */
	@Override
	public List<GroupInfo> getGroupInfos() {
		return component.getGroupInfos();
	}

	@Override
	public void addActionsForGroupLinks(VaadinGroupTable.LinkClickAction handler) {
		component.addActionsForGroupLinks(handler);
	}

	@Override
	public void addActionsForNotGroupLinks(VaadinGroupTable.LinkClickAction handler) {
		component.addActionsForNotGroupLinks(handler);
	}

	@Override
	public void setColumnsWidthProcent(HashMap<String, Integer> columnWidth) {
		component.setColumnsWidthProcent(columnWidth);

	}

	@Override
	public void setHeight(String height) {
		component.setHeight(height);
		
	}

	@Override
	public void groupBy(String... properties) {
		component.groupBy(properties);
		
	}

	/**
	 * All three arguments pass through as given, including a null Boolean.
	 */
	@Override
	public void setReplaceNameGroups(String currentName, String wantedName,
			Boolean addPropertyToName) {
		component.setReplaceNameGroups(currentName, wantedName, addPropertyToName);		
	}

	/**
	 * Forwards to setGroupDataSource. The loader follows this call with ds.refresh() and reinit(),
	 * so the rows shown also depend on those later calls.
	 */
	@Override
	public void setDatasource(GroupDatasource groupDatasource) {
		component.setGroupDataSource(groupDatasource);
		
	}

	@Override
	public void setWidth(String width) {
		component.setWidth(width);		
	}

	@Override
	public void expand(GroupInfo groupInfo) {
		component.expand(groupInfo);
		
	}

	@Override
	public void collapse(GroupInfo groupInfo) {
		component.collapse(groupInfo);
		
	}

	@Override
	public void addLocalizationNames(String target, String localization) {
		component.addLocalizationNames(target, localization);
		
	}

	@Override
	public void addPropertyClickActions(VaadinGroupTable.PropertyClickAction propertyClickAction) {
		component.addPropertyClickActions(propertyClickAction);
		
	}

}
