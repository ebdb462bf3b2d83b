/*
 * Registers the screen carried by a control-info command as the context's screen, then calls
 * doFire with the command's type; these are the same two steps as for RegisterVSScreen, applied to
 * a RegisterVSScreenControlInfo command.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.meta.VSScreen;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.command.RegisterVSScreenControlInfo;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

/**
 * Register VSScreen Control Info Executor
 */
public class RegisterVSScreenControlExecutor implements CmdExecutor {
    public void processAnalyzer(ICommand command, PageContext context) {
        RegisterVSScreenControlInfo vCommand = RegisterVSScreenControlInfo.class.cast(command);
        VSScreen screen = vCommand.getVsScreen();
        context.setScreen(screen);
        context.doFire(command.getCommandType());
    }
}
