/* Stand-in for the framework's SysDicFactory: the system dictionary (id to code, e.g. a format
 * pattern or a cron expression). An entry is the setting "sysdic.<id>"; an id with no such setting
 * is its own code. */
package com.techstar.framework.components.dictionary;

import com.techstar.framework.components.dictionary.dto.SysDicInfo;
import com.techstar.framework.core.support.ConfigurationHelper;

public class SysDicFactory {

	public static SysDicInfo getSysDicByIdFromCache(String id) {
		String code = ConfigurationHelper.getConfigInfo("sysdic." + id);
		return new SysDicInfo(code == null ? id : code);
	}
}
