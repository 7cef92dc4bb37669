package com.belbevik.sdnews.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取JSON接口
 */
public class JSONUtil {

	/**
	 * GET请求url，返回的文本作为JSON对象
	 */
	public static JSONObject getJSON(String url) throws IOException, JSONException {
		HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
		httpConnection.setConnectTimeout(7000);
		httpConnection.setReadTimeout(7000);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					httpConnection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			in.close();
			return new JSONObject(buffer.toString());
		} finally {
			httpConnection.disconnect();
		}
	}
}
