/*
 * Removes screen operations by uuid. It first looks up the matching operations and, for each
 * data-filter operation, clears the selected members of that filter's source cell. It then removes
 * the operations, passes the screen back through setScreen, and fires a filter change only when at
 * least one data-filter operation was found.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.page.meta.VSOperation;
import visu.platform.analyzer.page.meta.operation.VSDataFilterOperation;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.command.RemoveVSOperations;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

/**
 * Remove VSOperations Executor
 */
public class RemoveVSOperatorsExecutor implements CmdExecutor {
    @Override
    public void processAnalyzer(ICommand command, PageContext context) {
        RemoveVSOperations cmd = RemoveVSOperations.class.cast(command);
        // The lookup comes before the removal below, so the filter operations are inspected while
        // still on the screen.
        List<VSOperation> operations = context.screen.findOperations(cmd.getUuids());
        boolean fireChangedFilter = false;
        if (CollectionUtils.isNotEmpty(operations)) {
            for (VSOperation oper : operations) {
                if (oper instanceof VSDataFilterOperation) {
                    VSDataFilterOperation dfoper = VSDataFilterOperation.class.cast(oper);
                    String cellId = dfoper.getSourceCellId();
                    context.clearSelectMembers(cellId);
                    fireChangedFilter = true;
                }
            }
        }

        context.screen.removeOperations(cmd.getUuids());
        context.setScreen(context.screen);
        // Several filter operations still lead to a single fireChangeFilter call; for example, two
        // removed filters on different cells clear both cells and fire once.
        if (fireChangedFilter) {
        	context.fireChangeFilter();
        }
    }
}
