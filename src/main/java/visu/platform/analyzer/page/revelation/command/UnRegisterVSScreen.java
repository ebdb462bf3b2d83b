/*
 * Command that names a screen by id for unregistering, typed Only_Screen_UnRegister; unlike
 * RegisterVSScreen it carries only the id, not the screen itself.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public class UnRegisterVSScreen implements ICommand {

	private static final long serialVersionUID = 1L;

	public String getVsScreenId() {
		return vsScreenId;
	}

	public void setVsScreenId(String vsScreenId) {
		this.vsScreenId = vsScreenId;
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.Only_Screen_UnRegister;
	}

	String vsScreenId;

}
