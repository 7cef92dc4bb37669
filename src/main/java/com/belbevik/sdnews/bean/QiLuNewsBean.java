package com.belbevik.sdnews.bean;

import java.io.Serializable;

/**
 * 新闻，列表项与正文共用；离线数据以对象流保存，所以可序列化
 */
public class QiLuNewsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String title1 = ""; // 列表标题
	private String title2 = ""; // 正文标题
	private boolean type = false; // 头条
	private String resume = "";
	private String image_url = "";
	private String image_url_path = "";
	private long datetime = 0;
	private boolean isvideo = false;
	private String sharelink = "";
	private String shareimage = "";
	private String sharelink_path = "";
	private String content = "";
	private String source = "";
	private String date = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getImage_url_path() {
		return image_url_path;
	}

	public void setImage_url_path(String image_url_path) {
		this.image_url_path = image_url_path;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public boolean isIsvideo() {
		return isvideo;
	}

	public void setIsvideo(boolean isvideo) {
		this.isvideo = isvideo;
	}

	public String getSharelink() {
		return sharelink;
	}

	public void setSharelink(String sharelink) {
		this.sharelink = sharelink;
	}

	public String getShareimage() {
		return shareimage;
	}

	public void setShareimage(String shareimage) {
		this.shareimage = shareimage;
	}

	public String getSharelink_path() {
		return sharelink_path;
	}

	public void setSharelink_path(String sharelink_path) {
		this.sharelink_path = sharelink_path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
