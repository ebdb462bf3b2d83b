/* Stand-in for the framework's ServiceSupport: start() runs doStart() once until stop() runs doStop().
 * The state is transient, as services travel inside serialised queries. */
package com.techstar.framework.components.cdmp.transport.core;

import java.io.Serializable;

public abstract class ServiceSupport implements IService, Serializable {

	private static final long serialVersionUID = 1L;

	private transient boolean started;

	@Override
	public synchronized void start() {
		if (!started) {
			doStart();
			started = true;
		}
	}

	@Override
	public synchronized void stop() {
		if (started) {
			started = false;
			doStop();
		}
	}

	protected abstract void doStart();

	protected abstract void doStop();
}
