/*
 * Handles a compound-group selection while holding a permit from the page context's semaphore. It
 * applies the grouping to the target cell, then submits one WorkCellCallable per cell in
 * changeFilterOnWorkcells to the shared executor in FireCommandUitl. The futures are stored in the
 * context's CGS results under the command's uuid, so the responses can be collected later. The
 * permit is released once the tasks are submitted, without waiting for them to finish.
 */
package visu.platform.analyzer.page.revelation.provider.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.CompoundGroupsSelect;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;
import visu.platform.analyzer.page.revelation.provider.FireCommandUitl;

public class CompoundGroupSelectExecutor implements CmdExecutor {
	@Override
	public void processAnalyzer(ICommand command, PageContext context) {
		CompoundGroupsSelect compSelect = CompoundGroupsSelect.class.cast(command);
		// The context's semaphore serializes this work against any other code that takes a permit
		// from the same semaphore.
		final Semaphore semaphore = context.getSemaphore();
		String uuid = compSelect.getUuid();
		long t = 0;
		boolean acquired = false;
		try {
			semaphore.acquire();
			acquired = true;
			t = System.currentTimeMillis();
			context.compoundGroup(compSelect, compSelect.getCellRuntimeId());
			// When compoundGroup leaves no affected cells, returning here still runs finally,
			// which releases the permit.
			if (CollectionUtils.isEmpty(context.changeFilterOnWorkcells)) {
				return;
			} else {
				// analyze each affected work cell asynchronously; results are kept under the command uuid
				List<Future<VSResponse>> resultFutureList = new ArrayList<Future<VSResponse>>();
				Future<VSResponse> future;
				for (VSWorkCell vsWorkCell : context.changeFilterOnWorkcells) {
					WorkCellCallable call = new WorkCellCallable();
					call.context = context;
					call.workCell = vsWorkCell;
					future = FireCommandUitl.executor.submit(call);
					resultFutureList.add(future);
				}
				context.getCGSresults().put(uuid, resultFutureList);
			}
		} catch (InterruptedException e) {
			// On interrupt the permit was not acquired, so finally does not release one.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		} finally {
			if (acquired) {
				semaphore.release();
			}
			System.out.println(uuid + ":get pagecontext lock to release lock total use(ms) :"
					+ (System.currentTimeMillis() - t));
		}
	}
}
