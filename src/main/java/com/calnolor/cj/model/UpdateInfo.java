/*
 * Holds details of an update: title, version, download url, md5 and description, each defaulting
 * to an empty string. Only url, md5 and description can be read back; title and version are only
 * set.
 */
package com.calnolor.cj.model;

public final class UpdateInfo {

	private String title = "";
	private String version = "";
	private String url = "";
	private String md5 = "";

	public final String getUrl() {
		return url;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getMd5() {
		return md5;
	}

	public final void setVersion(String version) {
		this.version = version;
	}

	public final String getDescription() {
		return description;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setMd5(String md5) {
		this.md5 = md5;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	private String description = "";

}
