/*
 * Creates function definitions by reflection. The constructor finds the class's public constructor
 * that takes one FunDef, and createFunDef calls it with the dummy definition MultiResolver
 * supplies for each match.
 */
package visu.platform.analyzer.engineer.function.resolver;

import java.lang.reflect.Constructor;

import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;

/**
 * A MultiResolver that builds its FunDef through the class's (FunDef dummy) constructor.
 */
public class ReflectiveMultiResolver extends MultiResolver {
	private final Constructor<? extends FunDef> constructor;

	public ReflectiveMultiResolver(String name, String signature, String description, String[] flags,
			Class<? extends FunDef> clazz) {
		super(name, signature, description, flags);
		try {
			// The lookup runs once, when the resolver is built, so a class without the constructor
			// fails right away rather than at the first resolved call.
			this.constructor = clazz.getConstructor(FunDef.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(clazz + " has no public (FunDef) constructor", e);
		}
	}

	@Override
	protected FunDef createFunDef(Exp[] args, FunDef dummyFunDef) {
		try {
			// Any reflective failure, including an exception thrown inside the constructor, is
			// rethrown as a RuntimeException naming the function.
			return constructor.newInstance(dummyFunDef);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("cannot create function " + getName(), e);
		}
	}
}
