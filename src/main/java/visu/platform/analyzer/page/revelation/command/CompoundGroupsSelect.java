/*
 * Command for selecting members across several compound groups in one cell, typed
 * Compound_Group_Select. It holds the groups, the target element names and the cell runtime id,
 * and buildFilters flattens every group's filters into one list in group order.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.page.meta.Filter;

@SerializableClass
public class CompoundGroupsSelect implements ICommand {

	private static final long serialVersionUID = 1L;

	@Override
	public CommandType getCommandType() {
		return CommandType.Compound_Group_Select;
	}

	private List<CompoundGroup> groups;

	public List<CompoundGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<CompoundGroup> groups) {
		this.groups = groups;
	}

	public void setTargetElements(List<String> targetElements) {
		this.targetElements = targetElements;
	}

	public List<String> getTargetElements() {
		return targetElements;
	}

	private List<String> targetElements;

	public String getCellRuntimeId() {
		return cellRuntimeId;
	}

	public void setCellRuntimeId(String cellRuntimeId) {
		this.cellRuntimeId = cellRuntimeId;
	}

	String cellRuntimeId;
	
	/**
	 * Transient, so Java serialization skips it and a deserialized command has a null uuid.
	 */
	private transient String uuid;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Null or empty groups give an empty list rather than an error; for two groups each yielding
	 * two selection filters plus one range filter, the result holds six filters.
	 */
	public List<Filter> buildFilters() {
		List<Filter> filters = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(groups)) {
			for (CompoundGroup group : groups) {
				filters.addAll(group.buildFilters());
			}
		}

		return filters;
	}

}
