/* Stand-in for the framework's hessian BeanCopyUtils: a deep copy by a Hessian round trip. */
package com.techstar.framework.hessian.utils;

public class BeanCopyUtils {

	public static Object copyBean(Object bean) {
		return HessianOperUtils.getObject(HessianOperUtils.object2Binary(bean));
	}
}
