/*
 * Applies a parameter command to two stores, the context's parameter-name-to-value map and the
 * shared ParameterProvider instance, choosing append, modify or remove by the command's inner
 * type; only a modify fires an event.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.support.ParameterProvider;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ChangeParameter;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;

public class ChangeParameterExecutor implements CmdExecutor {
	@Override
	public void processAnalyzer(ICommand command, PageContext context) {
		ChangeParameter cpCommand = ChangeParameter.class.cast(command);
		String paraName = cpCommand.getParamName();
		Object value = cpCommand.getValue();
		// A missing type defaults to Number; for example, a null type with value 5 reaches the
		// provider as (name, 5, Number).
		DataTypeEnum type = cpCommand.getType() == null ? DataTypeEnum.Number : cpCommand.getType();
		switch (cpCommand.getInnerCmdType()) {
		// Append writes the map directly and fires nothing.
		case Append:
			context.getParamName2Value().put(cpCommand.getParamName(), cpCommand.getValue());
			ParameterProvider.getInstance()
							.addParameterValue(	cpCommand.getParamName(),
												cpCommand.getValue(),
												type);
			break;
		// Modify goes through context.changeParameter instead of the map, updates the provider,
		// then fires the command's type.
		case Modify:
			context.changeParameter(paraName, value, type);
			ParameterProvider.getInstance()
							.addParameterValue(	cpCommand.getParamName(),
												cpCommand.getValue(),
												type);
			context.doFire(cpCommand.getCommandType());
			
			break;
		// Remove drops the name from both stores without firing.
		case Remove:
			context.getParamName2Value().remove(cpCommand.getParamName());
			ParameterProvider.getInstance().removeParameter(cpCommand.getParamName());
			break;
		default:
			break;
		}
		
	}

}
