/*
 * Applies an append-operations command by handing its added operations to the page context; unlike
 * most executors here, it makes no doFire call afterwards.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.AppendVSOperations;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

/**
 * Append VSOperations Executor
 */
public class AppendVSOperationsExecutor implements CmdExecutor {
    @Override
    public void processAnalyzer(ICommand command, PageContext context) {
        AppendVSOperations vsOperations = AppendVSOperations.class.cast(command);
        // A null list is skipped, so this method never asks the context to append null.
        if (vsOperations.getAddedOperations() != null) {
            context.appendVSOperations(vsOperations.getAddedOperations());
        }
    }
}
