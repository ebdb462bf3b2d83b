/*
 * Handles type-2 transport messages carrying a ScreenDataWrapper: it remembers which request ids
 * arrived on each channel, subscribes each work cell of a registered screen to changes of its main
 * data source, and runs any command through the matching executor. Responses produced while a
 * command runs are sent back on the same channel tagged with the request id.
 */
package visu.platform.analyzer.page.revelation.provider;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.model.support.DataSourceSyncUtils;
import visu.platform.analyzer.model.support.ObserverOnPush;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.VSBuilder;
import visu.platform.analyzer.page.revelation.WorkCellExecuteListener;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.command.RegisterVSScreen;
import visu.platform.analyzer.page.revelation.tcpTransport.ScreenDataWrapper;
import visu.platform.analyzer.page.support.StoreContextHelper;
import visu.platform.revelation.transmission.IMessageHandler;
import visu.platform.revelation.transmission.MsgContext;
import visu.platform.revelation.transmission.provider.DataMessageHelper;
import visu.platform.revelation.transmission.provider.PushHelper;

public class ScreenDataHandler2 implements IMessageHandler {

	public void processMessage(final MsgContext context) {
		// Messages without a body or without a wrapped screen payload are ignored before any state
		// changes.
		if (context.getBodyContent() == null || !(context.getAcutalContent() instanceof ScreenDataWrapper)) {
			return;
		}
		ScreenDataWrapper screenDataWrapper = (ScreenDataWrapper) context.getAcutalContent();
		String requestId = screenDataWrapper.getRuntimeId();
		String channelId = context.getChannelId();
		List<String> requestIds = PushHelper.channelMappedRequestIds.get(channelId);
		if (requestIds == null) {
			requestIds = new ArrayList<String>();
			PushHelper.channelMappedRequestIds.put(channelId, requestIds);
		}
		// The request id is appended only if not already present, so a channel's list holds each id
		// once.
		if (!requestIds.contains(requestId)) {
			requestIds.add(requestId);
		}

		Object objData = screenDataWrapper.getObjData();

		// The two type checks are independent, so a payload matching both is subscribed and then
		// executed.
		if (objData instanceof RegisterVSScreen) {
			RegisterVSScreen registerVSScreen = (RegisterVSScreen) objData;
			List<VSWorkCell> workCells = registerVSScreen.getVsScreen().getWorkCells();
			for (VSWorkCell vsWorkCell : workCells) {
				String dataSourceId = vsWorkCell.getMainDatasourceId();
				String workCellRuntimeId = vsWorkCell.getRuntimeId();
				// One observer per work cell ties data source changes back to this request, cell
				// and channel.
				ObserverOnPush observerOnPush = new ObserverOnPush(requestId, workCellRuntimeId, channelId);
				DataSourceSyncUtils.addObservable(dataSourceId, observerOnPush);
			}
		}

		if (objData instanceof ICommand) {
			ICommand command = (ICommand) objData;
			// Stored per request id, so a newer command for the same request replaces the previous
			// one.
			PushHelper.saveLastCommand.put(requestId, command);
			CmdExecutor analyzer = CmdExecutorBuilder.getCommandAnalyzer(command.getCommandType());
			PageContext pageContext = VSBuilder.buildPageContextManager().buildContext(requestId);
			StoreContextHelper.savePageContext(requestId, pageContext);
			// The listener is set before processAnalyzer runs so results finished during execution
			// are already routed to the channel as message type 2.
			pageContext.setListener(new WorkCellExecuteListener() {
				@Override
				public void processFinishEvent(VSResponse response) {
					response.setScreenId(requestId);
					DataMessageHelper.sendMessage(context.getHostChannel().getPhyChannel(), response, 2);
				}
			});
			analyzer.processAnalyzer(command, pageContext);
		}

	}
	
	/**
	 * Claims only messages of type 2.
	 */
	public boolean doCheck(int cmdType) {
		return cmdType == 2;
	}
}
