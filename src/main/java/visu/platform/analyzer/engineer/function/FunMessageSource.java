package visu.platform.analyzer.engineer.function;

import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Component;

/**
 * The "funMessage" bean ResourceBundleHelper reads function descriptions from, keyed by
 * FunInfo.getKey().
 */
@Component("funMessage")
public class FunMessageSource extends ResourceBundleMessageSource {
	public FunMessageSource() {
		// The bundle files use fun_messages as their base name under META-INF/i18n and are read as
		// UTF-8.
		setBasename("META-INF/i18n/fun_messages");
		setDefaultEncoding("UTF-8");
	}
}
