package visu.platform.base.support;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * System parameters that expressions may read: "now" (the current time) and "today" (today at 00:00).
 */
public class CacheOperUtils {

	/** The system parameter of that name with its current value, or null when there is none. */
	public static VSParameter getVSParameterByName(String name) {
		// Names match ignoring case, and the parameter keeps the name as passed.
		if ("now".equalsIgnoreCase(name)) {
			// A new value is made on each call, so "now" is the time of the lookup.
			return new VSParameter(name, new Date());
		}
		if ("today".equalsIgnoreCase(name)) {
			// Midnight of the current date in the JVM's default time zone.
			return new VSParameter(name, Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()));
		}
		return null;
	}

	public static class VSParameter {

		private final String name;

		private final Object actualValue;

		public VSParameter(String name, Object actualValue) {
			this.name = name;
			this.actualValue = actualValue;
		}

		public String getName() {
			return name;
		}

		public Object getActualValue() {
			return actualValue;
		}
	}
}
