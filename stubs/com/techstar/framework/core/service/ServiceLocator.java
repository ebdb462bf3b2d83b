/* Stand-in for the framework's ServiceLocator: answers bean lookups by name from the Spring context
 * that AnalyzerServer builds and hands over before it is refreshed. */
package com.techstar.framework.core.service;

import org.springframework.beans.factory.BeanFactory;

public class ServiceLocator {

	private static final ServiceLocator INSTANCE = new ServiceLocator();

	private static BeanFactory beanFactory;

	public static ServiceLocator getInstance() {
		return INSTANCE;
	}

	public static void setBeanFactory(BeanFactory factory) {
		beanFactory = factory;
	}

	public Object getService(String name) {
		return beanFactory.getBean(name);
	}
}
