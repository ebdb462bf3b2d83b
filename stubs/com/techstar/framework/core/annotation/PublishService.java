/* Stand-in for the framework's PublishService annotation: marks a bean that AnalyzerServer publishes
 * over Hessian at /<beanName>. */
package com.techstar.framework.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PublishService {
}
