/*
 * Mutable bean that ties a file id to a module type and an instance id under its own key, using
 * four string fields with unchecked getters and setters; every field is null until set.
 */
package com.e3.orm.e3;

/**
 * 版本关联表
 *
 */
public class WofVersionRelevance {
	private String fid;
	private String fileId;
	private String moduleType;
	private String instanceId;
	
	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

}
