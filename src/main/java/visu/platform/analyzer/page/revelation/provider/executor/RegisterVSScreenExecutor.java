/*
 * Registers the screen carried by the command as the context's screen and then calls doFire with
 * the command's type, so the fire happens with the new screen already set.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.meta.VSScreen;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.command.RegisterVSScreen;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

/**
 * Register VSScreen Executor
 */
public class RegisterVSScreenExecutor implements CmdExecutor {
	public void processAnalyzer(ICommand command, PageContext context) {
		RegisterVSScreen vCommand = RegisterVSScreen.class.cast(command);
		VSScreen screen = vCommand.getVsScreen();
		context.setScreen(screen);
		context.doFire(command.getCommandType());
	}
}
