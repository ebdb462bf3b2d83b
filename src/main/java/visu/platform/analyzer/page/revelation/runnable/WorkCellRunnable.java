/*
 * Runs one work cell's analysis on its own thread. The constructor keeps the request id, cell and
 * page context and looks up the analyzer service. run() passes the cell and the context's
 * evaluator to that service, then reports the response to the context.
 */
package visu.platform.analyzer.page.revelation.runnable;

import com.techstar.framework.core.service.ServiceLocator;

import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.service.IAnalyzerService;

/**
 * 工作单元的异步执行
 */

public class WorkCellRunnable implements Runnable {

	String reqId;
	VSWorkCell cell;
	IAnalyzerService service;
	PageContext context;

	public WorkCellRunnable(String reqId, VSWorkCell cell, PageContext context) {
		this.reqId = reqId;
		this.cell = cell;
		this.service = (IAnalyzerService) ServiceLocator.getInstance()
				.getService("iAnalyzerService");
		this.context = context;

	}

	public void run() {
		VSResponse response = null;
		try {
			response = service.doAnalyzer(cell,context.getEvaluator());
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		} finally {
			// This runs even when the analysis throws and returns early, so the context still gets
			// a finish event, with a null response in that case.
			context.fireFinishEvent(response);
		}

	}

}
