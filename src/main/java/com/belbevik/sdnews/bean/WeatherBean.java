package com.belbevik.sdnews.bean;

import java.io.Serializable;

/**
 * 当天天气
 */
public class WeatherBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String week = "";
	private String low = "";
	private String high = "";
	private String weather_icon = "";

	public void setWeek(String week) {
		this.week = week;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getWeather_icon() {
		return weather_icon;
	}

	public void setWeather_icon(String weather_icon) {
		this.weather_icon = weather_icon;
	}
}
