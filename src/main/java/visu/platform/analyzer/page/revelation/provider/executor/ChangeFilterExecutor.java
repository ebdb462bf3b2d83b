/*
 * Applies a filter-change command: the context changes the filter of the work cell with the
 * command's runtime id, and only then is doFire called with the command's type.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ChangeFilter;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

public class ChangeFilterExecutor implements CmdExecutor {
	public void processAnalyzer(ICommand command, PageContext context) {
		ChangeFilter filter = ChangeFilter.class.cast(command);
		context.changeFilter(filter.getFilter(), filter.getCellRuntimeId());
		context.doFire(filter.getCommandType());
	}
}
