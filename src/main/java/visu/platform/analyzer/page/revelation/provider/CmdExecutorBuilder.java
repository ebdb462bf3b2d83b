/*
 * Maps a command type to the executor that carries it out, so a caller such as a message handler
 * can look up the type of a received command and then hand the command and its page context to the
 * returned executor. A fresh executor is created on every call, so no executor instance is shared
 * between commands.
 */
package visu.platform.analyzer.page.revelation.provider;

import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.executor.AppendVSOperationsExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.AppendWorkCellExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.ChangeFilterExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.ChangeParameterExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.ChangePluginExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.ChangeVSOperatorsExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.ChangeVSScreenExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.ChangeVSWorkCellExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.CompoundGroupSelectExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.RegisterVSScreenControlExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.RegisterVSScreenExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.RemoveVSOperatorsExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.SelectMembersExecutor;
import visu.platform.analyzer.page.revelation.provider.executor.UnRegisterVSScreenExecutor;

public class CmdExecutorBuilder {
	/**
	 * Each of the fourteen listed types maps to exactly one executor class; a null type fails with
	 * NullPointerException from the enum switch before any case is checked.
	 */
	public static CmdExecutor getCommandAnalyzer(ICommand.CommandType cmdType) {
		switch (cmdType) {
		case New_Screen_Register:
			return new RegisterVSScreenExecutor();
		case Only_Screen_UnRegister:
			return new UnRegisterVSScreenExecutor();
		case Only_Change_Screen_Config:
			return new ChangeVSScreenExecutor();
		case Only_Change_WorkCell_Config:
			return new ChangeVSWorkCellExecutor();
		case Only_Change_Parameter_Config:
			return new ChangeParameterExecutor();
		case Only_Change_Filter_Config:
			return new ChangeFilterExecutor();
		case Only_Change_Running_Plugin:
			return new ChangePluginExecutor();
		case Append_WorkCell:
			return new AppendWorkCellExecutor();
		case Append_VSOperations:
			return new AppendVSOperationsExecutor();
		case Only_Change_VSOperations:
			return new ChangeVSOperatorsExecutor();
		case Remove_VSOperations:
			return new RemoveVSOperatorsExecutor();
		case Select_Members:
			return new SelectMembersExecutor();
		case Compound_Group_Select:
			return new CompoundGroupSelectExecutor();
		case Register_Control:
			return new RegisterVSScreenControlExecutor();
		// Any enum constant not listed above ends here and raises an unchecked exception, so
		// adding a command type needs a matching case or every message of that type will fail.
		default:
			throw new RuntimeException("未知命令");
		}
	}
}
