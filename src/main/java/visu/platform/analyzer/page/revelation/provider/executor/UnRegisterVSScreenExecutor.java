/*
 * Handles screen unregistration by only calling doFire with the command's type; other command
 * types fail the cast with ClassCastException, and the context's screen is not touched here.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.command.UnRegisterVSScreen;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

/**
 * UnRegister VSScreen Executor
 */
public class UnRegisterVSScreenExecutor implements CmdExecutor {
    public void processAnalyzer(ICommand command, PageContext context) {
        UnRegisterVSScreen ucommand = UnRegisterVSScreen.class.cast(command);

        context.doFire(ucommand.getCommandType());
    }
}
