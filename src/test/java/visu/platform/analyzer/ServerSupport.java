package visu.platform.analyzer;

import java.net.MalformedURLException;
import java.util.Properties;

import com.caucho.hessian.client.HessianProxyFactory;

/**
 * Boots the real start once per test run, on a free port over the MariaDB repository of
 * analyzer.properties, and hands out Hessian proxies of its published services.
 */
public final class ServerSupport {

	private static AnalyzerServer server;

	private ServerSupport() {
	}

	/**
	 * Synchronized so concurrent callers get one server, started once per JVM.
	 */
	public static synchronized AnalyzerServer server() throws Exception {
		if (server == null) {
			Properties settings = AnalyzerServer.loadSettings(null);
			// Port 0 lets the OS choose free ports; service() reads the bound one.
			settings.setProperty("http.port", "0");
			settings.setProperty("push.port", "0");
			server = new AnalyzerServer(settings);
		}
		return server;
	}

	/** A client proxy of the service published at /name, as a remote caller would make it. */
	public static <T> T service(Class<T> api, String name) throws Exception {
		HessianProxyFactory factory = new HessianProxyFactory();
		// Same-named service methods are told apart by argument types; reads wait up to 120 s.
		factory.setOverloadEnabled(true);
		factory.setReadTimeout(120000);
		return api.cast(factory.create(api, "http://127.0.0.1:" + server().getPort() + "/" + name));
	}

	public static <T> T bean(Class<T> type) throws Exception {
		return server().getContext().getBean(type);
	}
}
