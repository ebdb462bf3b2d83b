/* Stand-in for the framework's BeanPostProcess annotation: BeanPostProcessListener calls the no-arg
 * init() of each bean so marked once the context is refreshed, on its own thread when isAsync. */
package com.techstar.framework.core.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BeanPostProcess {
	boolean isAsync() default false;
}
