/* Stand-in for the framework's ConfigurationHelper: reads a setting from the Environment of the Spring
 * context that ServiceLocator holds (the start's settings file and system properties). */
package com.techstar.framework.core.support;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;

import com.techstar.framework.core.service.ServiceLocator;

public class ConfigurationHelper {

	/** The value of the key, or null when it is not set. */
	public static String getConfigInfo(String key) {
		Environment environment = (Environment) ServiceLocator.getInstance()
				.getService(ConfigurableApplicationContext.ENVIRONMENT_BEAN_NAME);
		return environment.getProperty(key);
	}
}
