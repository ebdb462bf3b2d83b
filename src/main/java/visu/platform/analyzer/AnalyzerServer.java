/*
 * Starts the analysis server. The settings go first among the Spring property sources, then the
 * context is scanned and refreshed. Each bean annotated with PublishService gets a HessianSkeleton
 * on a JDK HttpServer path named after the bean, and replies are buffered in memory so that a
 * failed call can still answer 500. A TCP push transport opens last, on its own port. stop closes
 * the push transport, the HTTP server and the context in that order, and main registers it as a
 * shutdown hook.
 */
package visu.platform.analyzer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.PropertiesPropertySource;

import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpServer;
import com.techstar.framework.core.annotation.PublishService;
import com.techstar.framework.core.service.ServiceLocator;
import com.techstar.framework.hessian.utils.HibernateSerializerFactory;

import visu.platform.analyzer.page.revelation.provider.ScreenDataHandler2;
import visu.platform.revelation.transmission.TcpTransport;

/**
 * The program's start: reads the settings file, builds the Spring context over visu.platform and the
 * framework stand-ins, and publishes every {@link PublishService} bean over Hessian on HTTP at
 * /&lt;beanName&gt;, and opens the push channels for screens (ScreenDataHandler2 over TcpTransport),
 * until the process is stopped.
 */
public class AnalyzerServer {

	private static final Logger logger = Logger.getLogger(AnalyzerServer.class);

	public static final String SETTINGS = "analyzer.properties";

	private final AnnotationConfigApplicationContext context;

	private final HttpServer server;

	private final TcpTransport pushTransport;

	public AnalyzerServer(Properties settings) throws IOException {
		context = new AnnotationConfigApplicationContext();
		// addFirst makes the settings win over every other source Spring consults, so keys such as
		// db.url read by RepositoryConfig come from here.
		context.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource(SETTINGS, settings));
		// classes look services up while they load, so the locator must know the context first
		ServiceLocator.setBeanFactory(context);
		// Scanning only registers definitions; refresh creates the singletons, so the
		// PublishService lookup below must follow it.
		context.scan("visu.platform", "com.techstar.framework");
		context.refresh();
		// A missing http.port makes parseInt throw NumberFormatException and stops startup; port 0
		// binds a free port, which getPort then reports. Backlog 0 selects the system default.
		server = HttpServer.create(new InetSocketAddress(Integer.parseInt(settings.getProperty("http.port"))), 0);
		SerializerFactory serializerFactory = new SerializerFactory();
		// Lets Hessian write objects whose classes do not implement Serializable; the added
		// factory is consulted for further types.
		serializerFactory.setAllowNonSerializable(true);
		serializerFactory.addFactory(new HibernateSerializerFactory());
		for (String name : context.getBeanNamesForAnnotation(PublishService.class)) {
			Object bean = context.getBean(name);
			// The first interface of the unproxied class is the published API, so the order of
			// implemented interfaces matters. A bean implementing none fails here with
			// ArrayIndexOutOfBoundsException.
			Class<?> api = AopUtils.getTargetClass(bean).getInterfaces()[0];
			HessianSkeleton skeleton = new HessianSkeleton(bean, api);
			server.createContext("/" + name, exchange -> {
				// Buffering means no header is sent until invoke finishes, so a failure can still
				// produce a 500 and a success a known length.
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				try (InputStream in = exchange.getRequestBody()) {
					skeleton.invoke(in, reply, serializerFactory);
				} catch (Exception e) {
					logger.error("call to /" + name + " failed", e);
					// A length of -1 sends the status with no body.
					exchange.sendResponseHeaders(500, -1);
					exchange.close();
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
				exchange.sendResponseHeaders(200, reply.size());
				try (OutputStream out = exchange.getResponseBody()) {
					reply.writeTo(out);
				}
			});
			logger.info("published /" + name + " as " + api.getName());
		}
		// A cached pool lets concurrent calls run on separate, reused threads.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		logger.info("serving on port " + getPort());
		pushTransport = new TcpTransport(Integer.parseInt(settings.getProperty("push.port")), new ScreenDataHandler2());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public int getPushPort() {
		return pushTransport.getPort();
	}

	public AnnotationConfigApplicationContext getContext() {
		return context;
	}

	public void stop() {
		try {
			// A close failure is only logged, so the HTTP server and context are still stopped.
			pushTransport.close();
		} catch (IOException e) {
			logger.warn("push channels not closed", e);
		}
		// A delay of 0 stops without waiting for exchanges still in progress.
		server.stop(0);
		context.close();
	}

	/** The settings file named by the first argument, else the one on the class path; a system property of the same key wins. */
	public static Properties loadSettings(String file) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = file == null ? AnalyzerServer.class.getClassLoader().getResourceAsStream(SETTINGS)
				: new FileInputStream(file)) {
			settings.load(in);
		}
		// Only keys already in the file can be overridden, e.g. -Dhttp.port=9090 replaces the
		// file's value, while a system property absent from the file is ignored.
		for (String key : settings.stringPropertyNames()) {
			settings.setProperty(key, System.getProperty(key, settings.getProperty(key)));
		}
		return settings;
	}

	public static void main(String[] args) throws Exception {
		AnalyzerServer analyzerServer = new AnalyzerServer(loadSettings(args.length > 0 ? args[0] : null));
		// main returns once startup is done; the hook runs stop when the JVM shuts down.
		Runtime.getRuntime().addShutdownHook(new Thread(analyzerServer::stop));
	}
}
