/*
 * Runs the analysis of one work cell as an executor task, looking up the analyzer service by name
 * and calling doAnalyzer with the cell and the context's evaluator.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import com.techstar.framework.core.service.ServiceLocator;

import java.util.concurrent.Callable;

import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.service.IAnalyzerService;

class WorkCellCallable implements Callable<VSResponse> {
	/**
	 * Both fields must be set before the task is submitted; CompoundGroupSelectExecutor assigns
	 * them directly.
	 */
	VSWorkCell workCell;
	PageContext context;

	@Override
	public VSResponse call() throws Exception {
		IAnalyzerService service = (IAnalyzerService) ServiceLocator.getInstance().getService("iAnalyzerService");
		VSResponse response = null;
		// Any failure, Errors included, is printed and swallowed, so the future yields null
		// instead of throwing ExecutionException.
		try {
			response = service.doAnalyzer(workCell, context.getEvaluator());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return response;
	}
}
