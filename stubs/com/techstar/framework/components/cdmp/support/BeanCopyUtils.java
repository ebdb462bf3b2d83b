/* Stand-in for the framework's cdmp BeanCopyUtils: the same deep copy (Hessian round trip) as the
 * framework's hessian.utils.BeanCopyUtils, which does the work. */
package com.techstar.framework.components.cdmp.support;

public class BeanCopyUtils {

	public static Object copyBean(Object bean) {
		return com.techstar.framework.hessian.utils.BeanCopyUtils.copyBean(bean);
	}
}
