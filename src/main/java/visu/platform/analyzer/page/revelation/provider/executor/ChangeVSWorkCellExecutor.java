/*
 * Applies a work-cell change by passing the command's work cell to context.changeWorkCell, then
 * calls doFire with the command's type.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ChangeWorkCell;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

public class ChangeVSWorkCellExecutor implements CmdExecutor {
	public void processAnalyzer(ICommand command, PageContext context) {
		ChangeWorkCell cWork = ChangeWorkCell.class.cast(command);
		context.changeWorkCell(cWork.getWorkCell());
		context.doFire(cWork.getCommandType());
	}
}
