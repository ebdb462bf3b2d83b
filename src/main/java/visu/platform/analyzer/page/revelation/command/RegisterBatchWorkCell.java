/*
 * Command that registers several VSWorkCell objects at once, typed Register_Batch_WorkCell, and
 * also carries a map of parameter values keyed by string.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.List;
import java.util.Map;

import visu.platform.analyzer.page.meta.VSWorkCell;

@SerializableClass
public class RegisterBatchWorkCell implements ICommand {

	private static final long serialVersionUID = 1L;

	private List<VSWorkCell> batches;

	@Override
	public CommandType getCommandType() {
		return CommandType.Register_Batch_WorkCell;
	}

	public List<VSWorkCell> getBatches() {
		return batches;
	}

	public void setBatches(List<VSWorkCell> batches) {
		this.batches = batches;
	}

	/**
	 * Values are untyped Objects; the map is stored as passed and is null until setParameterValues
	 * is called.
	 */
	private Map<String, Object> parameterValues;

	public Map<String, Object> getParameterValues() {
		return parameterValues;
	}

	public void setParameterValues(Map<String, Object> parameterValues) {
		this.parameterValues = parameterValues;
	}

}
