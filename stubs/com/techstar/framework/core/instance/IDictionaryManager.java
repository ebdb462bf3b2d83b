/* Stand-in for the framework's IDictionaryManager: an object that decodes its stored fields after it
 * is loaded. */
package com.techstar.framework.core.instance;

public interface IDictionaryManager {

	void initDictionary();
}
