package com.belbevik.sdnews.bean;

import java.io.Serializable;

/**
 * 组图中的一张图片
 */
public class QiLuPicBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String icon = "";
	private String icon_path = ""; // 本地缓存路径
	private String url = "";
	private String label = "";

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon_path() {
		return icon_path;
	}

	public void setIcon_path(String icon_path) {
		this.icon_path = icon_path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
