/*
 * Mutable bean for a module extension row: a string key, a file-type number, an attachment-choice
 * string and a signature string with an int enable flag, all passed through getters and setters
 * unchecked.
 */
package com.e3.orm.e3;

/**
 * 模块扩展的表模型
 */
public class WfModuleExtend {
	/** 对应ID */
	private String fid;
	/** 显示文件类型 */
	private int fileType;
	/** 附件选择 */
	private String fileChoose;
	/** 是否启用签名 */
	private int snEnable;
	/** 签名 */
	private String sn;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getFileChoose() {
		return fileChoose;
	}

	public void setFileChoose(String fileChoose) {
		this.fileChoose = fileChoose;
	}

	/**
	 * Plain int, so an unset flag reads as 0 rather than null.
	 */
	public int getSnEnable() {
		return snEnable;
	}

	public void setSnEnable(int snEnable) {
		this.snEnable = snEnable;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

}
