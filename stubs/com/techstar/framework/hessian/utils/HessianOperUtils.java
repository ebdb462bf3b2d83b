/* Stand-in for the framework's HessianOperUtils: an object graph to Hessian 2 bytes and back. The
 * bytes are stored in repository columns and sent over TCP endpoints, so the format stays plain
 * Hessian 2. */
package com.techstar.framework.hessian.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.SerializerFactory;

public class HessianOperUtils {

	private static final SerializerFactory FACTORY = new SerializerFactory();

	static {
		// model classes are not all Serializable
		FACTORY.setAllowNonSerializable(true);
		FACTORY.addFactory(new HibernateSerializerFactory());
	}

	public static byte[] object2Binary(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Hessian2Output out = new Hessian2Output(bytes);
		out.setSerializerFactory(FACTORY);
		try {
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	public static Object getObject(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(bytes));
		in.setSerializerFactory(FACTORY);
		try {
			return in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
