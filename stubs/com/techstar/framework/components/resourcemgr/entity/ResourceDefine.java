/* Stand-in for the framework's ResourceDefine: a stored file resource, its id and its bytes. */
package com.techstar.framework.components.resourcemgr.entity;

import java.util.Date;

public class ResourceDefine {

	private String resourceId;

	private byte[] resource;

	private String name;

	private String appDicId;

	private String appName;

	private String rdesc;

	private String shortLink;

	private Date lastModify;

	private int rSize;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public byte[] getResource() {
		return resource;
	}

	public void setResource(byte[] resource) {
		this.resource = resource;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAppDicId(String appDicId) {
		this.appDicId = appDicId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setRdesc(String rdesc) {
		this.rdesc = rdesc;
	}

	public void setShortLink(String shortLink) {
		this.shortLink = shortLink;
	}

	public void setLastModify(Date lastModify) {
		this.lastModify = lastModify;
	}

	public void setrSize(int rSize) {
		this.rSize = rSize;
	}
}
