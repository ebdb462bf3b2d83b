package visu.platform.revelation.transmission;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import visu.platform.analyzer.model.support.DataSourceSyncUtils;
import visu.platform.revelation.transmission.provider.PushHelper;

/**
 * The push channels' transport: a TCP server on which every accepted connection is one channel with
 * its own id. It reads the messages framed as DataMessageHelper writes them (int type, int length,
 * Hessian body) and hands each one the handler accepts to it, with the connection as the host
 * channel that replies are written to. A closed connection's channel is forgotten and its push
 * observers are removed.
 */
public class TcpTransport implements Closeable {

	private static final Logger logger = Logger.getLogger(TcpTransport.class);

	private final ServerSocket serverSocket;

	private final IMessageHandler handler;

	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

	public TcpTransport(int port, IMessageHandler handler) throws IOException {
		this.serverSocket = new ServerSocket(port);
		this.handler = handler;
		// A daemon thread, so an open transport alone does not keep the JVM running. The handler
		// is already set when the first connection is served.
		start(this::accept, "visu-push-accept");
		logger.info("push channels on port " + getPort());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	private static void start(Runnable work, String name) {
		Thread thread = new Thread(work, name);
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				// Each connection is tracked so close() can shut it. Each gets its own daemon
				// thread.
				sockets.add(socket);
				start(() -> serve(socket), "visu-push-channel");
			} catch (IOException e) {
				// accept() fails once close() has closed the server socket. That ends the loop
				// without an error log.
				if (!serverSocket.isClosed()) {
					logger.error("push channel not accepted", e);
				}
			}
		}
	}

	private void serve(Socket socket) {
		String channelId = UUID.randomUUID().toString();
		try {
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			MsgContext.HostChannel channel = () -> out;
			// The channel is registered before the first read, so a handler can push replies to it
			// while handling the first message.
			PushHelper.channels.put(channelId, channel);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				int msgType = in.readInt();
				// The body is read whole even when its type is refused, so the stream stays
				// aligned on the next frame's type.
				byte[] body = readBody(in, in.readInt());
				if (handler.doCheck(msgType)) {
					handler.processMessage(new MsgContext(channel, channelId, body));
				}
			}
		} catch (EOFException e) {
			// the peer closed the channel
		} catch (Exception e) {
			// A failure caused by close() shutting the socket is not logged.
			if (!socket.isClosed()) {
				logger.error("push channel " + channelId + " failed", e);
			}
		} finally {
			// This runs on every exit (end of stream, error or close), so a dead channel leaves no
			// id, request ids or push observers behind.
			PushHelper.channels.remove(channelId);
			PushHelper.channelMappedRequestIds.remove(channelId);
			DataSourceSyncUtils.removePushObservers(channelId);
			sockets.remove(socket);
			try {
				socket.close();
			} catch (IOException e) {
				logger.warn("push channel " + channelId + " not closed", e);
			}
		}
	}

	private static byte[] readBody(DataInputStream in, int length) throws IOException {
		// read as it arrives, so a large length announced by the peer allocates nothing ahead
		byte[] body = in.readNBytes(length);
		// readNBytes returns fewer bytes only at end of stream, so a short body means the peer
		// closed mid-message. A negative length throws IllegalArgumentException, which ends the
		// channel with an error log.
		if (body.length < length) {
			throw new EOFException();
		}
		return body;
	}

	public void close() throws IOException {
		// The server socket is closed first, so the accept loop stops before the open connections
		// are closed.
		serverSocket.close();
		for (Socket socket : sockets) {
			socket.close();
		}
	}
}
