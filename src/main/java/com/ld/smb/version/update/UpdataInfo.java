/*
 * Holds one new release's version, package download URL and upgrade prompt as plain fields filled
 * and read through accessors.
 */
package com.ld.smb.version.update;

/**
 * 描述：新版本信息
 */
public class UpdataInfo {

	/** 版本号 */
	private String version;
	/** 安装包下载地址 */
	private String url;
	/** 升级提示 */
	private String description;

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
