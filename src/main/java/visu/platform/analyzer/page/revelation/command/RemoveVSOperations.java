/*
 * Serializable command carrying the uuids of the screen operations to remove. Its command type is
 * always Remove_VSOperations.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.List;

/**
 * Command removing the screen's operations with the given uuids.
 */
@SerializableClass
public class RemoveVSOperations implements ICommand {

	private static final long serialVersionUID = 1L;

	@Override
	public CommandType getCommandType() {
		return CommandType.Remove_VSOperations;
	}

	/**
	 * Null until set; the setter stores the passed list itself, not a copy.
	 */
	private List<String> uuids;

	public List<String> getUuids() {
		return uuids;
	}

	public void setUuids(List<String> uuids) {
		this.uuids = uuids;
	}
}
