package visu.platform.analyzer.model.support;

import java.util.Observable;
import java.util.Observer;

import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.VSBuilder;
import visu.platform.analyzer.page.revelation.WorkCellExecuteListener;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.CmdExecutorBuilder;
import visu.platform.analyzer.page.support.StoreContextHelper;
import visu.platform.revelation.transmission.MsgContext;
import visu.platform.revelation.transmission.provider.DataMessageHelper;
import visu.platform.revelation.transmission.provider.PushHelper;

/**
 * A work cell of a screen that came over a push channel, watching its data source: when new data
 * has been stored (PUSH_UPDATE) the screen's last command runs again, on the page context stored
 * before it ran, and the work cell's new response is sent on the screen's channel.
 */
public class ObserverOnPush implements Observer, Comparable<ObserverOnPush> {

	private final String requestId;

	private final String workCellRuntimeId;

	private final String channelId;

	public ObserverOnPush(String requestId, String workCellRuntimeId, String channelId) {
		this.requestId = requestId;
		this.workCellRuntimeId = workCellRuntimeId;
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}

	@Override
	public void update(Observable observable, Object arg) {
		// Every other event, such as save, update or delete, is ignored.
		if (!(arg instanceof DataSourceSyncUtils.DSEvent)
				|| ((DataSourceSyncUtils.DSEvent) arg).getOperator() != DataSourceSyncUtils.Operator.PUSH_UPDATE) {
			return;
		}
		ICommand command = PushHelper.saveLastCommand.get(requestId);
		// If the screen has no stored command yet, there is nothing to run again.
		if (command == null) {
			return;
		}
		// a context of its own, so that the other cells' observers do not take over its listener
		PageContext pageContext = StoreContextHelper.reStorePageContext(requestId, VSBuilder.buildPageContextManager());
		pageContext.setListener(new WorkCellExecuteListener() {
			@Override
			public void processFinishEvent(VSResponse response) {
				MsgContext.HostChannel channel = PushHelper.channels.get(channelId);
				// The channel may have closed. Responses of other cells that run on the same
				// context are not sent.
				if (channel != null && workCellRuntimeId.equals(response.getCellRuntimeId())) {
					response.setScreenId(requestId);
					DataMessageHelper.sendMessage(channel.getPhyChannel(), response, 2);
				}
			}
		});
		// This runs on the thread that called notifyObservers.
		CmdExecutorBuilder.getCommandAnalyzer(command.getCommandType()).processAnalyzer(command, pageContext);
	}

	@Override
	public int compareTo(ObserverOnPush other) {
		// The "\n" keeps ("ab", "c") and ("a", "bc") apart.
		int c = (channelId + "\n" + requestId).compareTo(other.channelId + "\n" + other.requestId);
		return c != 0 ? c : workCellRuntimeId.compareTo(other.workCellRuntimeId);
	}
}
