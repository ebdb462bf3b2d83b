/*
 * Applies a running-plugin change: the context swaps the plugin of the work cell with the
 * command's runtime id, and then doFire is called with the command's type.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ChangeRunningPlugin;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

public class ChangePluginExecutor implements CmdExecutor {
	public void processAnalyzer(ICommand command, PageContext context) {
		ChangeRunningPlugin plugin = ChangeRunningPlugin.class.cast(command);
		context.changeRunningPlugin(plugin.getCellRuntimeId(),
			plugin.getPlugin());
		context.doFire(plugin.getCommandType());
	}
}
