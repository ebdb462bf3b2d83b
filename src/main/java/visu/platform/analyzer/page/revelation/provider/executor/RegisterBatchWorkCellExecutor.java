/*
 * Handles a batch work-cell registration by casting the command to RegisterBatchWorkCell; any
 * other command type fails with ClassCastException, and the context is left unchanged.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.command.RegisterBatchWorkCell;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

public class RegisterBatchWorkCellExecutor implements CmdExecutor {
	@Override
	public void processAnalyzer(ICommand command, PageContext context) {
		RegisterBatchWorkCell vCommand = RegisterBatchWorkCell.class.cast(command);
	}
}
