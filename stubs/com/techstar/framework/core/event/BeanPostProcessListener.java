/* Stand-in for the framework's handling of BeanPostProcess: after the context is refreshed, calls the
 * no-arg init() (private ones too) of every bean marked with it; the synchronous ones first, in the
 * refreshing thread, then each asynchronous one on a thread of its own. */
package com.techstar.framework.core.event;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.ReflectionUtils;

@Component
public class BeanPostProcessListener implements ApplicationListener<ContextRefreshedEvent> {

	private static final Logger logger = Logger.getLogger(BeanPostProcessListener.class);

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		ApplicationContext context = event.getApplicationContext();
		Map<String, Runnable> async = new LinkedHashMap<String, Runnable>();
		for (String name : context.getBeanNamesForAnnotation(BeanPostProcess.class)) {
			Object bean = context.getBean(name);
			Object target = AopUtils.isAopProxy(bean) ? AopProxyUtils.getSingletonTarget(bean) : bean;
			Object instance = target == null ? bean : target;
			Method init = ReflectionUtils.findMethod(AopUtils.getTargetClass(bean), "init");
			Assert.state(init != null, "bean " + name + " is marked BeanPostProcess but has no init()");
			ReflectionUtils.makeAccessible(init);
			if (context.findAnnotationOnBean(name, BeanPostProcess.class).isAsync()) {
				async.put(name, () -> {
					try {
						ReflectionUtils.invokeMethod(init, instance);
						logger.info("init of " + name + " done");
					} catch (RuntimeException e) {
						logger.error("init of " + name + " failed", e);
					}
				});
			} else {
				ReflectionUtils.invokeMethod(init, instance);
			}
		}
		for (Map.Entry<String, Runnable> entry : async.entrySet()) {
			new Thread(entry.getValue(), "init-" + entry.getKey()).start();
		}
	}
}
