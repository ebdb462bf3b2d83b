/*
 * Appends the command's work cell to the page context and then calls doFire with the command's
 * type, in that order, so the fire comes after the cell is added.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.AppendWorkCell;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

public class AppendWorkCellExecutor implements CmdExecutor {
	public void processAnalyzer(ICommand command, PageContext context) {
		AppendWorkCell workCell = AppendWorkCell.class.cast(command);
		context.appendWorkCell(workCell.getWorkCell());
		context.doFire(workCell.getCommandType());
	}
}
