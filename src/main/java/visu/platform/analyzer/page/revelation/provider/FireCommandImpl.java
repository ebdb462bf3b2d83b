/*
 * Translates a command type into the matching fire method on the page context, so each supported
 * change notifies the context once.
 */
package visu.platform.analyzer.page.revelation.provider;

import visu.platform.analyzer.page.revelation.IFireCommand;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ICommand;

public class FireCommandImpl implements IFireCommand {
	@Override
	public void fire(PageContext context, ICommand.CommandType cmd) {
		switch (cmd) {

		case New_Screen_Register://注册新屏
			context.fireRegisterScreen();
			break;
		case Only_Screen_UnRegister://取消注册
			context.fireUnRegisterScreen();
			break;
		case Only_Change_WorkCell_Config://工作格更改
			context.fireChangeWorkCell();
			break;
		case Only_Change_Parameter_Config://参数面板更改
			context.fireChangeParameter();
			break;
		case Only_Change_Screen_Config://大屏更改
			context.fireChangeScreenConfig();
			break;
		case Only_Change_Filter_Config://过滤更改
			context.fireChangeFilter();
			break;
		case Only_Change_Running_Plugin://插件更改
			context.fireChangeRunningPlugin();
			break;
		case Append_WorkCell://新增工作格
			context.fireAppendWorkCell();
		// Types with no case here, such as Append_VSOperations or Select_Members, leave the
		// context untouched.
		default:
			break;

		}

	}

}
