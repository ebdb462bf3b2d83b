package visu.platform.revelation.transmission.provider;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.techstar.framework.hessian.utils.HessianOperUtils;

public class DataMessageHelper {

	/**
	 * Writes one message: its type (int), the length of its body (int) and the body, the message
	 * Hessian-encoded. Messages on one channel do not interleave.
	 */
	public static void sendMessage(OutputStream phyChannel, Object message, int msgType) {
		// Encoding happens outside the lock, so a slow encoding does not hold up other senders on
		// the channel.
		byte[] body = HessianOperUtils.object2Binary(message);
		// The stream itself is the lock. Frames stay whole only if every writer to it goes through
		// this method.
		synchronized (phyChannel) {
			try {
				DataOutputStream out = new DataOutputStream(phyChannel);
				out.writeInt(msgType);
				out.writeInt(body.length);
				out.write(body);
				// The flush is needed because TcpTransport wraps the socket in a
				// BufferedOutputStream.
				out.flush();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot send the message", e);
			}
		}
	}
}
