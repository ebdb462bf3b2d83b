package visu.platform.revelation.transmission.provider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.revelation.transmission.MsgContext;

/** State of the push channels. */
public class PushHelper {

	/** Channel id -> ids of the screen requests that came on it. */
	public static final Map<String, List<String>> channelMappedRequestIds = new ConcurrentHashMap<String, List<String>>();

	/** Request id -> the last command it sent, re-run when its data changes. */
	public static final Map<String, ICommand> saveLastCommand = new ConcurrentHashMap<String, ICommand>();

	/** Channel id -> the open channel (see TcpTransport). */
	public static final Map<String, MsgContext.HostChannel> channels = new ConcurrentHashMap<String, MsgContext.HostChannel>();
}
