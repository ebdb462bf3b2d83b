/*
 * Command carrying a list of VSOperation instances whose settings changed, typed
 * Only_Change_VSOperations; it has the same shape as AppendVSOperations and differs only in its
 * type and field name.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.List;

import visu.platform.analyzer.page.meta.VSOperation;

@SerializableClass
public class ChangeVSOperations implements ICommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as passed in; null until set.
	 */
	private List<VSOperation> changedOperations;

	@Override
	public CommandType getCommandType() {
		return CommandType.Only_Change_VSOperations;
	}

	public List<VSOperation> getChangedOperations() {
		return changedOperations;
	}

	public void setChangedOperations(List<VSOperation> changedOperations) {
		this.changedOperations = changedOperations;
	}

}
