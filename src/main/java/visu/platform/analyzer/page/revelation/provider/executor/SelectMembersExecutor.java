/*
 * Updates member selection for a filter cell: a selected flag selects all members from the
 * command's formulas, otherwise only the single select item is applied, and either way doFire uses
 * Only_Change_Filter_Config instead of the command's own type.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.command.SelectMembers;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

/**
 * Select Members Executor
 */
public class SelectMembersExecutor implements CmdExecutor {
    public void processAnalyzer(ICommand command, PageContext context) {
        SelectMembers filter = SelectMembers.class.cast(command);
        if (filter.isSelected()) {
            context.selectAllMembers(filter.getFormulas(), filter.getCellRuntimeId());
        } else {
            context.selectMembers(filter.getSelectItem(), filter.getCellRuntimeId());
        }
        context.doFire(ICommand.CommandType.Only_Change_Filter_Config);
    }
}
