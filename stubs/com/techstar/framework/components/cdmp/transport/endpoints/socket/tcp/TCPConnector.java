/* Stand-in for the framework's TCP connector, on plain sockets. In server mode it listens on the meta's
 * host (all addresses when empty) and port and reads every connection it accepts; otherwise it
 * connects to that host and port and reads the connection. Each message on the wire is a 4-byte
 * big-endian length followed by that many bytes of Hessian 2 (as HessianOperUtils writes them). */
package com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import com.techstar.framework.components.cdmp.transport.core.Connector;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.framework.SocketMessageReceiver;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.framework.SocketMessageReceiverEvent;
import com.techstar.framework.hessian.utils.HessianOperUtils;

public class TCPConnector implements Connector {

	private static final Logger logger = Logger.getLogger(TCPConnector.class);

	private final TCPConnectorMeta meta;

	private final List<Closeable> opened = new CopyOnWriteArrayList<Closeable>();

	private volatile Thread acceptor;

	public TCPConnector(TCPConnectorMeta meta) {
		this.meta = meta;
	}

	/** Listens or connects, then hands every message read to the receiver (if any). */
	public void open(SocketMessageReceiver receiver) throws IOException {
		if (meta.isServerMode()) {
			ServerSocket server = new ServerSocket();
			opened.add(server);
			server.bind(StringUtils.isEmpty(meta.getHost()) ? new InetSocketAddress(meta.getPort())
					: new InetSocketAddress(meta.getHost(), meta.getPort()));
			acceptor = daemon("tcp-accept-" + meta.getPort(), () -> {
				while (!server.isClosed()) {
					try {
						Socket socket = server.accept();
						opened.add(socket);
						daemon("tcp-read-" + socket.getRemoteSocketAddress(), () -> read(socket, receiver));
					} catch (IOException e) {
						if (!server.isClosed()) {
							logger.warn("accept on port " + meta.getPort() + " failed", e);
						}
					}
				}
			});
		} else {
			Socket socket = new Socket(meta.getHost(), meta.getPort());
			opened.add(socket);
			daemon("tcp-read-" + socket.getRemoteSocketAddress(), () -> read(socket, receiver));
		}
	}

	private void read(Socket socket, SocketMessageReceiver receiver) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
			while (true) {
				// read as it arrives, so a large length announced by the peer allocates nothing ahead
				int length = in.readInt();
				byte[] message = in.readNBytes(length);
				if (message.length < length) {
					throw new EOFException();
				}
				if (receiver != null) {
					receiver.onMessage(new SocketMessageReceiverEvent(HessianOperUtils.getObject(message), socket));
				}
			}
		} catch (EOFException e) {
			// the peer closed the connection
		} catch (IOException | RuntimeException e) {
			if (!socket.isClosed()) {
				logger.warn("reading from " + socket.getRemoteSocketAddress() + " failed", e);
			}
		} finally {
			opened.remove(socket);
		}
	}

	/** Writes one message to the socket. */
	public static void send(Socket socket, Object message) throws IOException {
		byte[] bytes = HessianOperUtils.object2Binary(message);
		synchronized (socket) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		}
	}

	@Override
	public void close() {
		for (Closeable closeable : opened) {
			try {
				closeable.close();
			} catch (IOException e) {
				logger.warn("closing " + closeable + " failed", e);
			}
		}
		opened.clear();
		// the port is freed only once the accepting thread has left accept()
		Thread thread = acceptor;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static Thread daemon(String name, Runnable work) {
		Thread thread = new Thread(work, name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
}
