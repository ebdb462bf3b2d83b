/*
 * Command that carries a VSScreen for registering screen control information, typed
 * Register_Control; a receiver tells it apart from RegisterVSScreen only through getCommandType,
 * since both hold one VSScreen.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.VSScreen;

@SerializableClass
public class RegisterVSScreenControlInfo implements ICommand {

	private static final long serialVersionUID = 1L;

	private VSScreen vsScreen;

	public VSScreen getVsScreen() {
		return vsScreen;
	}

	public void setVsScreen(VSScreen vsScreen) {
		this.vsScreen = vsScreen;
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.Register_Control;
	}

}
