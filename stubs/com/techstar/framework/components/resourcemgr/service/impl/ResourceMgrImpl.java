/* Stand-in for the framework's resource manager (bean "resourceMgr"): keeps each resource's bytes in a
 * file named by its id, under the directory of the setting resourcemgr.dir (by default
 * ${java.io.tmpdir}/visu-resources). */
package com.techstar.framework.components.resourcemgr.service.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.techstar.framework.components.resourcemgr.entity.ResourceDefine;
import com.techstar.framework.components.resourcemgr.service.IResouceMgr;

@Component("resourceMgr")
public class ResourceMgrImpl implements IResouceMgr {

	private final Path dir;

	public ResourceMgrImpl(@Value("${resourcemgr.dir:${java.io.tmpdir}/visu-resources}") String dir) {
		this.dir = Paths.get(dir);
	}

	/** The flag is not used: the content always comes back. */
	@Override
	public ResourceDefine downloadResourceContentById(String resourceId, boolean flag) {
		ResourceDefine resource = new ResourceDefine();
		resource.setResourceId(resourceId);
		try {
			resource.setResource(Files.readAllBytes(dir.resolve(resourceId)));
		} catch (IOException e) {
			throw new UncheckedIOException("no content for resource " + resourceId, e);
		}
		return resource;
	}

	@Override
	public void saveOrUpdateResource(ResourceDefine resource) throws IOException {
		if (resource.getResourceId() == null) {
			resource.setResourceId(UUID.randomUUID().toString().replace("-", ""));
		}
		Files.createDirectories(dir);
		Files.write(dir.resolve(resource.getResourceId()), resource.getResource());
	}
}
