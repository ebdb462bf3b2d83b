/*
 * Command that targets a screen by id and carries a refresh flag, typed Only_Change_Screen_Config.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public class ChangeVSScreen implements ICommand {
	private static final long serialVersionUID = 1L;

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public String getScreenId() {
		return screenId;
	}

	public void setScreenId(String screenId) {
		this.screenId = screenId;
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.Only_Change_Screen_Config;
	}

	private String screenId;

	/**
	 * Defaults to false, so a command built without setRefresh carries no refresh request.
	 */
	private boolean isRefresh;

}
