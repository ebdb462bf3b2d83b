/* Stand-in for the framework's Hibernate-aware Hessian serialization: a Hibernate collection goes out
 * as a plain one and a lazy proxy as its entity (null while still unloaded), so graphs read through
 * Hibernate can be sent or copied once their session is closed. */
package com.techstar.framework.hessian.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

import com.caucho.hessian.io.AbstractHessianOutput;
import com.caucho.hessian.io.AbstractSerializer;
import com.caucho.hessian.io.AbstractSerializerFactory;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.Serializer;

public class HibernateSerializerFactory extends AbstractSerializerFactory {

	private static final Serializer PLAIN = new AbstractSerializer() {
		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void writeObject(Object obj, AbstractHessianOutput out) throws IOException {
			Object plain = null;
			if (obj instanceof HibernateProxy) {
				LazyInitializer lazy = ((HibernateProxy) obj).getHibernateLazyInitializer();
				plain = lazy.isUninitialized() ? null : lazy.getImplementation();
			} else if (((PersistentCollection) obj).wasInitialized()) {
				plain = obj instanceof Map ? new HashMap((Map) obj)
						: obj instanceof List ? new ArrayList((Collection) obj) : new LinkedHashSet((Collection) obj);
			}
			out.writeObject(plain);
		}
	};

	@Override
	public Serializer getSerializer(Class cl) {
		return HibernateProxy.class.isAssignableFrom(cl) || PersistentCollection.class.isAssignableFrom(cl) ? PLAIN
				: null;
	}

	@Override
	public Deserializer getDeserializer(Class cl) {
		return null;
	}
}
