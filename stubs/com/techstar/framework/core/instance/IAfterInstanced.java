/* Stand-in for the framework's IAfterInstanced: an entity that encodes its transient objects into its
 * stored byte fields before it is saved. */
package com.techstar.framework.core.instance;

public interface IAfterInstanced {

	void doAfter();
}
