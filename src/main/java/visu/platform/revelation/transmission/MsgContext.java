package visu.platform.revelation.transmission;

import java.io.OutputStream;

import com.techstar.framework.hessian.utils.HessianOperUtils;

/** One message received on a push channel: its Hessian-encoded body and the channel it came on. */
public class MsgContext {

	/** The connection a channel runs on. */
	public interface HostChannel {

		/** Where messages to the peer are written (see DataMessageHelper). */
		OutputStream getPhyChannel();
	}

	private final HostChannel hostChannel;

	private final String channelId;

	private final byte[] bodyContent;

	/**
	 * The body is decoded on first use only. The getter is synchronized so two readers do not both
	 * decode it.
	 */
	private Object actualContent;

	public MsgContext(HostChannel hostChannel, String channelId, byte[] bodyContent) {
		this.hostChannel = hostChannel;
		this.channelId = channelId;
		this.bodyContent = bodyContent;
	}

	public HostChannel getHostChannel() {
		return hostChannel;
	}

	public String getChannelId() {
		return channelId;
	}

	public byte[] getBodyContent() {
		return bodyContent;
	}

	/** The decoded body; null when there is none. */
	public synchronized Object getAcutalContent() {
		// A body that decodes to null is decoded again on every call.
		if (actualContent == null && bodyContent != null) {
			actualContent = HessianOperUtils.getObject(bodyContent);
		}
		return actualContent;
	}
}
