/*
 * Command object that carries a list of VSOperation instances to be appended, reporting
 * Append_VSOperations so a receiver can branch on getCommandType before reading the list.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.List;

import visu.platform.analyzer.page.meta.VSOperation;

@SerializableClass
public class AppendVSOperations implements ICommand {

	private static final long serialVersionUID = 1L;

	@Override
	public CommandType getCommandType() {
		return CommandType.Append_VSOperations;
	}

	/**
	 * Stored as passed to the setter, and null until setAddedOperations is called.
	 */
	private List<VSOperation> addedOperations;

	public List<VSOperation> getAddedOperations() {
		return addedOperations;
	}

	public void setAddedOperations(List<VSOperation> addedOperations) {
		this.addedOperations = addedOperations;
	}

}
