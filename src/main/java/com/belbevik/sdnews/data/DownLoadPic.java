/*
 * Fetches images over HTTP and caches them as files under a given directory, returning the local
 * path. downloadImg may first rewrite the URL to its "_s" variant with changeUrl, then takes the
 * file name from getFileName. Only when no non-empty file already exists does it call getBlob,
 * which reads the whole response body into memory, and then writes those bytes to the file.
 * Network and file failures return null instead of throwing.
 */
package com.belbevik.sdnews.data;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DownLoadPic {

	/**
	 * 
	 * 从网络上下载图片
	 * 
	 * @param context
	 * @param url
	 * @param dirpath
	 * @param flag
	 * @return String 保存的文件路径，失败时为 null
	 */
	public static String downloadImg(Context context, String url, String dirpath, int flag) {
		String imgname;
		String savepath;
		if (url != null && !url.equalsIgnoreCase("")) {
			// A flag of 1 selects the Globle.PICTEMP subdirectory, which also gets the marker from
			// Globle.createNomedia; any other value selects Globle.PICTDIR.
			if (flag == 1) {
				savepath = dirpath + File.separator + Globle.PICTEMP;
			} else {
				savepath = dirpath + File.separator + Globle.PICTDIR;
			}

			if (Globle.IMAGE_QUALITY == 1) {
				url = changeUrl(url);
			}
			imgname = getFileName(url);

			File outdir = new File(savepath);
			if (!outdir.exists()) {
				outdir.mkdirs();
			}
			if (flag == 1) {
				Globle.createNomedia(outdir);
			}
			// dirpath is reused to hold the result, so the same full path is returned on both the
			// cache-hit and the success paths.
			dirpath = outdir.getAbsolutePath() + File.separator + imgname;
			File tempf = new File(dirpath);
			// A file with content counts as cached, and its path is returned without any request.
			// The empty file is created before fetching, so after a failed fetch it stays at
			// length 0 and the next call retries.
			if (!tempf.exists() || tempf.length() == 0) {
				try {
					tempf.createNewFile();
					byte[] blob = null;
					try {
						blob = getBlob(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					FileOutputStream fos = null;
					if (blob != null) {
						try {
							fos = new FileOutputStream(dirpath);
							fos.write(blob);
							fos.flush();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return null;
						} catch (IOException e) {
							e.printStackTrace();
							return null;
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

						}
					} else {
						return null;
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		} else {
			// A null or empty URL gives a null result without touching the disk.
			dirpath = null;
		}

		return dirpath;

	}

	/**
	 * 
	 * 用httpclient获取二进制数据
	 * 
	 * @param url
	 * @return byte[] 返回类型
	 */
	public static byte[] getBlob(String url) {
		if (url == null) {
			return null;
		}
		byte[] results = null;
		// Both the connect and the read timeout are 5000 ms. A status other than 200, a missing
		// entity and any exception all yield null, so callers cannot tell these cases apart.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpResponse mResponse = null;
		try {
			HttpGet httpget = new HttpGet(url);
			try {
				mResponse = httpclient.execute(httpget);
				if (mResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return null;
				}
			} catch (ClientProtocolException e) {
				return results;
			} catch (Exception e) {
				return results;
			}
			HttpEntity mEntity = mResponse.getEntity();
			if (mEntity != null) {
				try {
					// The whole body is buffered in one array, so memory use grows with the image
					// size.
					results = EntityUtils.toByteArray(mEntity);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			results = null;
		}

		return results;
	}

	/**
	 * 根据url获得图片文件名称
	 * 
	 * @param url
	 * @return String
	 */
	public static String getFileName(String url) {
		String fname = null;

		// Returns everything after the last '/'. With no slash, lastIndexOf gives -1, so the whole
		// string comes back; a trailing slash gives an empty name.
		if (url == null) {
			return null;
		} else if (url.endsWith(".jpg") || url.endsWith(".JPG") || url.endsWith(".png") || url.endsWith(".PNG")) {
			fname = url.substring(url.lastIndexOf("/") + 1);
		} else {
			fname = url.substring(url.lastIndexOf("/") + 1);
		}

		return fname;
	}

	/**
	 * 获得缩略图的路径
	 * 
	 * @param url
	 * @return String
	 */
	public static String changeUrl(String url) {

		if (url == null || "".equals(url)) {
			return null;
		} else {
			// Inserts "_s" before the last '.', so "x/b.png" becomes "x/b_s.png". The string must
			// contain a '.', since otherwise substring(0, -1) throws; if the only dot is in the
			// host name, the suffix lands there.
			String urlf = url.substring(0, url.lastIndexOf("."));
			String urlb = url.substring(url.lastIndexOf("."));
			url = urlf + "_s" + urlb;
		}
		return url;
	}

}
