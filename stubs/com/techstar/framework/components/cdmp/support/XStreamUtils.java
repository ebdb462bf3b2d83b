/* Stand-in for the framework's XStreamUtils: writes object graphs as XML with XStream. */
package com.techstar.framework.components.cdmp.support;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.converters.collections.MapConverter;

import java.util.Collection;
import java.util.Map;

public class XStreamUtils {

	private static final XStream XSTREAM = new XStream();

	static {
		// JDK collections without a converter of their own (Arrays.asList, unmodifiable views, ...) are
		// written as plain collections and maps: Java 17 forbids reading their fields reflectively.
		XSTREAM.registerConverter(new CollectionConverter(XSTREAM.getMapper()) {
			@Override
			public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
				return type != null && Collection.class.isAssignableFrom(type);
			}
		}, XStream.PRIORITY_LOW);
		XSTREAM.registerConverter(new MapConverter(XSTREAM.getMapper()) {
			@Override
			public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
				return type != null && Map.class.isAssignableFrom(type);
			}
		}, XStream.PRIORITY_LOW);
	}

	/** Equal graphs give equal text (callers compare digests of it); no ids or timestamps are added. */
	public static String toXML(Object object) {
		return XSTREAM.toXML(object);
	}
}
