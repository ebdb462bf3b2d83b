/*
 * Command that carries one VSWorkCell to add, typed Append_WorkCell; the cell reference is kept as
 * set and stays null until setWorkCell runs.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.VSWorkCell;

@SerializableClass
public class AppendWorkCell implements ICommand {

	private static final long serialVersionUID = 1L;

	private VSWorkCell workCell;

	public VSWorkCell getWorkCell() {
		return workCell;
	}

	public void setWorkCell(VSWorkCell workCell) {
		this.workCell = workCell;
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.Append_WorkCell;
	}

}
