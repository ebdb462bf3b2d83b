/* Stand-in for the framework's ResourceMeta: a file resource, either uploaded content or a server path. */
package com.techstar.framework.components.cdmp.resource.module;

import java.io.Serializable;

public class ResourceMeta implements Serializable {
	private static final long serialVersionUID = 1L;

	private String resourceId;
	/** The file name, or for DIR the path of a file or directory. */
	private String resourceName;
	private byte[] resourceContent;
	private ResourceType resourceType;
	private ResourceCategory resourceCategory;
	/** For DIR: also read the files of subdirectories. */
	private boolean subdirectory;

	public boolean isFromDIR() {
		return resourceType == ResourceType.DIR;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public byte[] getResourceContent() {
		return resourceContent;
	}

	public void setResourceContent(byte[] resourceContent) {
		this.resourceContent = resourceContent;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public ResourceCategory getResourceCategory() {
		return resourceCategory;
	}

	public void setResourceCategory(ResourceCategory resourceCategory) {
		this.resourceCategory = resourceCategory;
	}

	public boolean isSubdirectory() {
		return subdirectory;
	}

	public void setSubdirectory(boolean subdirectory) {
		this.subdirectory = subdirectory;
	}
}
