/*
 * Command that names a cell by its runtime id and carries the VSWorkCellRunningPlugin to switch it
 * to, typed Only_Change_Running_Plugin; both fields are plain references set through the setters.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.VSWorkCellRunningPlugin;

@SerializableClass
public class ChangeRunningPlugin implements ICommand {

	@Override
	public CommandType getCommandType() {
		return CommandType.Only_Change_Running_Plugin;
	}

	private VSWorkCellRunningPlugin plugin;

	public VSWorkCellRunningPlugin getPlugin() {
		return plugin;
	}

	public void setPlugin(VSWorkCellRunningPlugin plugin) {
		this.plugin = plugin;
	}

	public String getCellRuntimeId() {
		return cellRuntimeId;
	}

	public void setCellRuntimeId(String cellRuntimeId) {
		this.cellRuntimeId = cellRuntimeId;
	}

	/**
	 * Identifies the target cell; this class does not check that it is set.
	 */
	private String cellRuntimeId;

	private static final long serialVersionUID = 1L;

}
