/* Stand-in for the framework's IResouceMgr: a store of file contents keyed by resource id. */
package com.techstar.framework.components.resourcemgr.service;

import java.io.IOException;

import com.techstar.framework.components.resourcemgr.entity.ResourceDefine;

public interface IResouceMgr {

	/** The stored resource with its content; callers pass false for the flag. */
	ResourceDefine downloadResourceContentById(String resourceId, boolean flag);

	/** Stores the content under the resource's id, assigning an id when it has none. */
	void saveOrUpdateResource(ResourceDefine resource) throws IOException;
}
