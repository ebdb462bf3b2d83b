/*
 * Applies changed operations to the current screen in place, then passes that same screen back
 * through context.setScreen; no doFire call follows.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ChangeVSOperations;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

/**
 * Change VSOperations Executor
 */
public class ChangeVSOperatorsExecutor implements CmdExecutor {
    @Override
    public void processAnalyzer(ICommand command, PageContext context) {
        ChangeVSOperations cmd = ChangeVSOperations.class.cast(command);
        // Needs a screen already set on the context; a null screen fails at this call.
        context.getScreen().changedOperations(cmd.getChangedOperations());
        context.setScreen(context.getScreen());
    }
}
