/*
 * Serializable command that asks for one screen parameter to be appended, modified or removed. The
 * inner type says which; the name, value and data type describe the parameter. Its command type is
 * always Only_Change_Parameter_Config.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.model.DataTypeEnum;

/**
 * Command that appends, changes or removes one screen parameter's value.
 */
@SerializableClass
public class ChangeParameter implements ICommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Which of the three edits the command performs on the named parameter.
	 */
	public enum InnerCmdType {
		Append, Modify, Remove
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.Only_Change_Parameter_Config;
	}

	private InnerCmdType innerCmdType;

	private String paramName;

	/**
	 * Held as a plain Object; nothing here checks it against type.
	 */
	private Object value;

	private DataTypeEnum type;

	public InnerCmdType getInnerCmdType() {
		return innerCmdType;
	}

	public void setInnerCmdType(InnerCmdType innerCmdType) {
		this.innerCmdType = innerCmdType;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public DataTypeEnum getType() {
		return type;
	}

	public void setType(DataTypeEnum type) {
		this.type = type;
	}
}
