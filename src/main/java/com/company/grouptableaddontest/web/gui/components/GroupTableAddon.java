/*
 * Declares the contract for a screen component that groups the rows of a GroupDatasource by
 * properties and expands or collapses groups. Callers register click handlers for group links,
 * non-group links and property cells using the handler types nested in VaadinGroupTable. The
 * loader calls setDatasource, then reinit after refreshing the datasource.
 */
package com.company.grouptableaddontest.web.gui.components;

import com.haulmont.cuba.gui.components.Component;
import com.haulmont.cuba.gui.data.GroupDatasource;
import com.haulmont.cuba.gui.data.GroupInfo;
import com.vaadin.event.Action;

import java.util.HashMap;
import java.util.List;

public interface GroupTableAddon extends Component {

	public final static String NAME = "groupTableAddon";

	void setDatasource(GroupDatasource groupDatasource);

	void setWidth(String width);

	void setHeight(String height);

	void setId(String id);

	void reinit(GroupDatasource groupDatasource);

	List<GroupInfo> getGroupInfos();

	public void addActionsForGroupLinks(
			VaadinGroupTable.LinkClickAction handler);

	public void addActionsForNotGroupLinks(
			VaadinGroupTable.LinkClickAction handler);

	public void setColumnsWidthProcent(HashMap<String, Integer> columnWidth);

	public void groupBy(String... properties);

	public void setReplaceNameGroups(String currentName, String wantedName,
			Boolean addPropertyToName);

	public boolean isExpanded(Object itemId);

	public void expand(GroupInfo groupInfo);

	public void collapse(GroupInfo groupInfo);

	/**
	 * Fixes the group and item that a link click refers to when the action is built. The fields
	 * have package access, so only code in this package can read them in handleAction.
	 */
	public abstract class LinkClickAction extends
			com.vaadin.event.Action implements com.vaadin.event.Action.Listener {
		GroupInfo groupInfo = null;
		Object itemId = null;

		public LinkClickAction(String caption, GroupInfo aGroupInfo,
				Object aItemId) {
			super(caption);
			groupInfo = aGroupInfo;
			itemId = aItemId;
		}

		public abstract void handleAction(Object sender, final Object target);
	}

	/**
	 * Follows the same pattern for a cell click. Note that the constructor takes the item id
	 * before the property id.
	 */
	public abstract class PropertyClickAction extends Action implements
			com.vaadin.event.Action.Listener {
		Object propertyId = null;
		Object itemId = null;

		public PropertyClickAction(String caption, Object aItemId,
				Object aPropertyId) {
			super(caption);
			this.itemId = aItemId;
			this.propertyId = aPropertyId;
		}

		public abstract void handleAction(Object sender, final Object target);
	}

	/**
	 * Action with only a caption, for clicks that carry no group or cell context.
	 */
	public abstract class ClickAction extends com.vaadin.event.Action implements
			com.vaadin.event.Action.Listener {
		public ClickAction(String caption) {
			super(caption);
		}

		public abstract void handleAction(Object sender, final Object target);
	}

	public void addLocalizationNames(String target, String localization);

	public void addPropertyClickActions(VaadinGroupTable.PropertyClickAction propertyClickAction);

}
