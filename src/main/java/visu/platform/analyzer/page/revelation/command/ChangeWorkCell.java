/*
 * Command carrying a whole VSWorkCell whose configuration changed, typed
 * Only_Change_WorkCell_Config.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.VSWorkCell;

@SerializableClass
public class ChangeWorkCell implements ICommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Read from the held cell rather than stored, so calling this before setWorkCell throws
	 * NullPointerException.
	 */
	public String getWorkCellRuntimeId() {
		return workCell.getRuntimeId();
	}

	public VSWorkCell getWorkCell() {
		return workCell;
	}

	public void setWorkCell(VSWorkCell workCell) {
		this.workCell = workCell;
	}

	private VSWorkCell workCell;

	@Override
	public CommandType getCommandType() {
		return CommandType.Only_Change_WorkCell_Config;
	}

}
