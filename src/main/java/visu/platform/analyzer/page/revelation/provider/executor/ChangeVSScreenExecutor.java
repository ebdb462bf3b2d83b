package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ChangeVSScreen;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

/**
 * Change VSScreen Executor
 */
public class ChangeVSScreenExecutor implements CmdExecutor {
    /**
     * Sets the screen's refresh flag, then fires an event carrying the command's type.
     */
    @Override
    public void processAnalyzer(ICommand command, PageContext context) {
        ChangeVSScreen config = ChangeVSScreen.class.cast(command);
        context.changeScreen("refreshData", config.isRefresh());
        context.doFire(config.getCommandType());
    }
}
