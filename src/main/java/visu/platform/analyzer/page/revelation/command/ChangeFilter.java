/*
 * Command pairing a Filter with the runtime id of the cell it applies to, typed
 * Only_Change_Filter_Config, so one filter control's value can change without resending the cell.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.Filter;

@SerializableClass
public class ChangeFilter implements ICommand {

	private static final long serialVersionUID = 1L;

	@Override
	public CommandType getCommandType() {
		return CommandType.Only_Change_Filter_Config;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public String getCellRuntimeId() {
		return cellRuntimeId;
	}

	/**
	 * The parameter name differs, but this sets cellRuntimeId.
	 */
	public void setCellRuntimeId(String cellId) {
		this.cellRuntimeId = cellId;
	}

	/**
	 * Package-private, so classes in this package can read these fields without the accessors.
	 */
	Filter filter;
	String cellRuntimeId;
}
