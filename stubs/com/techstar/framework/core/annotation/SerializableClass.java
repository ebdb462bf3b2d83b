/* Stand-in for the framework's SerializableClass annotation: marks a type that crosses the wire,
 * with an optional alias. */
package com.techstar.framework.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SerializableClass {
	String value() default "";
}
