/*
 * Fetches data from the server over HTTP GET, parses the XML replies into DOM trees and copies
 * element attributes into news, picture, weather and favorite beans, with server URLs and cached
 * values kept in Globle. getConnectDoc is the shared fetch-and-parse step; the list and detail
 * readers call it and return null when it yields no document. Offline saving runs in order:
 * offlineDownLoadTitle fills the reused instance list, offlineDownLoadText and
 * offlineDownLoadThumb add detail text and local image paths to those same beans, and
 * serializeOfflineData writes the result, which readOfflineData reads back. The file streams are
 * static, so every instance shares them.
 */
package com.belbevik.sdnews.data;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.belbevik.sdnews.activity.FavoritesAdapter;
import com.belbevik.sdnews.bean.QiLuNewsBean;
import com.belbevik.sdnews.bean.QiLuPicBean;
import com.belbevik.sdnews.bean.WeatherBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadDataTool {
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Static, so all instances share these references; each readOfflineData call overwrites them.
	 */
	static FileInputStream fis = null;
	static ObjectInputStream ois = null;
	
	/**
	 * Needed by getNewsLists for the statistics event and by the offline download methods for
	 * Globle.getPath and DownLoadPic.
	 */
	Context context = null;
	public ReadDataTool(Context c){
		context = c;
	}
	
	/**
	 * Reused by offlineDownLoadTitle, which clears and refills it and returns this same object, so
	 * a later call also empties the list an earlier caller still holds.
	 */
	ArrayList<QiLuNewsBean> arraylist = new ArrayList<QiLuNewsBean>();
	boolean flag = true;
	
	/**
	 * 检查是否有新版本
	 * @return 如果检查到，就返回true，有错误返回false
	 */
	public static boolean checkVersion(final Context context){
		String version_url = Globle.VERSION_URL;
		InputStream is	= null;
		boolean updated = false;
		try {
			URL url = new URL(version_url);
			URLConnection URLconnection = url.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) URLconnection;
			httpConnection.setConnectTimeout(7000);
			httpConnection.setReadTimeout(7000);
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = httpConnection.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				
				while((line = in.readLine()) != null){
					buffer.append(line);
				}
				
				// The previous cached value is read before it is overwritten below, so the
				// comparison uses what the last check saw.
				String last_check = Globle.readCache(context, "lastest_version");
				
				// Lines are joined without separators and all spaces are removed, so a body of
				// "1.2 .0" becomes "1.2.0".
				Globle.LASTEST_VERSION = buffer.toString().replace(" ", "");
				Globle.serializeCache(context, Globle.LASTEST_VERSION, "lastest_version");
				
				// With no cached value, any difference from VERSION means an update; a latest
				// value equal to VERSION means none. A latest value that differs from the cached
				// one means a newer release since the last check. Otherwise the same newer version
				// was already seen: for example VERSION "1.0" with cached and latest both "1.1"
				// gives false and turns the update tip off.
				if(last_check == null && !Globle.LASTEST_VERSION.equals(Globle.VERSION))
					updated = true;
				else if(Globle.LASTEST_VERSION.equals(Globle.VERSION)){
					updated = false;
				}else if(!last_check.equals(Globle.LASTEST_VERSION)){
					updated = true;
				}else{
					updated = false;
					Globle.IS_UPDATE_TIP = false;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			updated = false;
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A return in finally replaces the value chosen above, so a failed close
					// reports false.
					return false;
				}
			}
		}
		
		return updated;
	}
	
	/**
	 * 请求设备号
	 * @return 返回设备号
	 * @throws IOException
	 */
	public static String bindingDeviceNumber() throws IOException{
		// DEVICE_NUMBER is appended straight after DEVICE_URL, then the platform and VERSION are
		// added as query parameters.
		String number_url = Globle.DEVICE_URL + Globle.DEVICE_NUMBER + "&operate=android&version=" + Globle.VERSION;
		InputStream is	= null;
		String string	= null;
		try {
			URL url = new URL(number_url);
			URLConnection URLconnection = url.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) URLconnection;
			httpConnection.setConnectTimeout(7000);
			httpConnection.setReadTimeout(7000);
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = httpConnection.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer();
				
				String line = "";
				while((line = in.readLine()) != null){
					buffer.append(line);
				}
				string = buffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			string = null;
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		
		return string;
	}
	
	public static void postDeviceNumber(String uid){
		// uid is concatenated without URL encoding, so it must already be a valid query value.
		String number_url = Globle.BASE_URL + "token&uid=" + uid + "&token=" + Globle.DEVICE_NUMBER + "&os=android";
		InputStream is	= null;
		try {
			URL url = new URL(number_url);
			URLConnection URLconnection = url.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) URLconnection;
			httpConnection.setConnectTimeout(7000);
			httpConnection.setReadTimeout(7000);
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			
			// Only the status code is checked; the response body is not read and the caller gets
			// no result.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				System.out.println("发送成功!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return;
	}
	
	/**
	 * 建立URLconnection，获得doc对象，方便节点遍历
	 * @param xmlurl 提交的网址请求
	 * @return Dom树
	 */
	public static Document getConnectDoc(String xmlurl){
		// Shared by every XML reader here: it sends a GET with 7-second connect and read timeouts
		// and parses the body into a DOM tree.
		InputStream in = null;
		Document doc = null;
		try {
			URL url = new URL(xmlurl);
			URLConnection URLconnection = url.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) URLconnection;
			httpConnection.setConnectTimeout(7000);
			httpConnection.setReadTimeout(7000);
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			
			// A non-200 status skips parsing and returns null without an exception, so callers
			// cannot tell it apart from a parse failure.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = httpConnection.getInputStream();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// keep the parser from resolving external entities where it supports that
				try {
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException pce) {
					// parser without these features
				}
				dbf.setNamespaceAware(true);
				dbf.setIgnoringElementContentWhitespace(true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(in);
				// Merges adjacent text nodes, so each text run is one node when callers index
				// child nodes.
				doc.normalize();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still runs after this return, so the stream is closed on failure
			// too.
			return null;
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return doc;
	}
	
	/**
	 * 获得天气状况
	 * @param citycode 城市代码，如北京：北京
	 */
	public WeatherBean getWeatherInfo(String citycode){
		WeatherBean weather = null;
		// citycode is sent as the cityname parameter without encoding.
		String url = Globle.WEATHER_URL + "cityname=" + citycode;
		Document document = getConnectDoc(url);
        if(document == null){
        	return null;
        }else{
        	weather = new WeatherBean();
        	// Only the first weather element and its first forecast_conditions entry are read, and
        	// each field comes from the "data" attribute of the named child.
        	Element weatherE = (Element)document.getElementsByTagName("weather").item(0);
            NodeList nl_item = weatherE.getElementsByTagName("forecast_conditions");
            Element e = (Element)nl_item.item(0);
            
            String week = ((Element)e.getElementsByTagName("day_of_week").item(0)).getAttributeNode("data").getNodeValue();
            String low = ((Element)e.getElementsByTagName("low").item(0)).getAttributeNode("data").getNodeValue();
            String high = ((Element)e.getElementsByTagName("high").item(0)).getAttributeNode("data").getNodeValue();
            String icon = ((Element)e.getElementsByTagName("icon").item(0)).getAttributeNode("data").getNodeValue();
            
            weather.setWeek(week);
            weather.setLow(low);
            weather.setHigh(high);
            weather.setWeather_icon(icon);
            
        }
		return weather;
	}
	
	/**
	 * 
	 * @param channel_id 當前频道ID
	 * @param after_id 当时新闻ID
	 */
	public ArrayList<QiLuNewsBean> getNewsLists(String channel_id, String after_id) {
		
		// Declared outside the loop, so an article with an empty date or no isvideo attribute
		// inherits the previous article's value: dates "100" then "" give both articles 100.
		boolean isvideo = false;
		long date = 0;
		
		// Logs a statistics event with the channel's mapped name before the request is sent.
		StatService.onEvent(context, Globle.EVENT_CHANNEL_ID, Globle.HASHMAP_CHANNEL.get(channel_id));
		
		String url = Globle.LISTS_URL + "channel=" + channel_id + "&after=" + after_id;
		
		Document document = getConnectDoc(url);
		
		ArrayList<QiLuNewsBean> qil = null;
		
		if(document==null){
			return null;
		}else{
			qil = new ArrayList<QiLuNewsBean>();
			// Articles under every <xml> element go into one list in document order.
			NodeList n_app = document.getElementsByTagName("xml");
            
            for(int i=0; i<n_app.getLength(); i++){
            	Element e = (Element)n_app.item(i);
            	NodeList nl_item = e.getElementsByTagName("article");
                
                for(int j=0; j<nl_item.getLength(); j++){
                	QiLuNewsBean qnb = new QiLuNewsBean();
                	Element el = (Element)nl_item.item(j);
                	Node n = el.getAttributeNode("id");
                	String id = n.getNodeValue();
                    qnb.setId(id);
					
					String title = el.getAttributeNode("title").getNodeValue();
					qnb.setTitle1(title);
					
					n = el.getAttributeNode("type");
					// The type flag is set only for "title", ignoring case; any other value leaves
					// the bean's default.
					if(n!=null && "title".equalsIgnoreCase(n.getNodeValue()))
						qnb.setType(true);
					
					String resume = el.getAttributeNode("abstract").getNodeValue();
					qnb.setResume(resume);
					
					String img_url = el.getAttributeNode("image").getNodeValue();
					qnb.setImage_url(img_url);
					
					// Unlike type and isvideo, the date attribute is expected on every article;
					// only its value may be empty.
					n = el.getAttributeNode("date");
					if(!"".equals(n.getNodeValue()))
						date = Long.parseLong(n.getNodeValue());
					qnb.setDatetime(date);
					
					n = el.getAttributeNode("isvideo");
					if(n!=null){
						if("1".equals(n.getNodeValue())){
							isvideo = true;
						}else
							isvideo = false;
					}
					qnb.setIsvideo(isvideo);
					
					qil.add(qnb);
				}
            }
		}
		
		// An empty list means the reply held no articles; null means the fetch or parse failed.
		return qil;
	}
	
	public QiLuNewsBean getNewsDetail(String id,int top){
		
		String url = Globle.DETAIL_URL + "id=" + id;
		QiLuNewsBean bean = null;
		
		Document document = getConnectDoc(url);
        if(document == null){
        	return null;
        }else{
        	NodeList n_app = document.getElementsByTagName("xml");
        	// only the first <xml> element is read
            if(n_app.getLength() > 0){
            	Element e = (Element)n_app.item(0);
            	NodeList nl_item = e.getElementsByTagName("article");
                // Each article replaces bean, so when the reply holds several, the last one is
                // returned.
                for(int j=0; j<nl_item.getLength(); j++){
                	bean = new QiLuNewsBean();
                	Element el = (Element)nl_item.item(j);
                	Node n = el.getAttributeNode("shareLink");
                	String shareLink = n.getNodeValue();
                	bean.setSharelink(shareLink);
                	
                	String shareImage = el.getAttributeNode("shareImage").getNodeValue();
                	bean.setShareimage(shareImage);
                	
                	
                	String title = el.getAttributeNode("title").getNodeValue();
                	bean.setTitle2(title);
                	// Content is the value of the article's child node at index 1, so the reply
                	// must put the text node in that position.
                	String content = el.getChildNodes().item(1).getNodeValue();
                	bean.setContent(content);
                	String source = el.getAttributeNode("from").getNodeValue();
                	bean.setSource(source);
                	String date = el.getAttributeNode("date").getNodeValue();
                	bean.setDate(date);
                }
            }
        }
		return bean;
	}
	
	public ArrayList<QiLuPicBean> getPicInfo(String id, String photos_title){
		String url = Globle.PIC_URL + "id=" + id;
		
		ArrayList<QiLuPicBean> qpb = null;
		
		Document document = getConnectDoc(url);
		
		if(document==null)
			return null;
		else{
			qpb = new ArrayList<QiLuPicBean>();
			// icon, url and label are read from every <image> element under every <xml> element,
			// in document order.
			NodeList n_app = document.getElementsByTagName("xml");
			for(int i=0; i<n_app.getLength(); i++){
				Element e = (Element)n_app.item(i);
				NodeList nl_item = e.getElementsByTagName("image");
				for(int j=0; j<nl_item.getLength(); j++){
					QiLuPicBean qnb = new QiLuPicBean();
					Element el = (Element)nl_item.item(j);
					String icon = el.getAttributeNode("icon").getNodeValue();
					qnb.setIcon(icon);
					String image_url = el.getAttributeNode("url").getNodeValue();
					qnb.setUrl(image_url);
					String label = el.getAttributeNode("label").getNodeValue();
					qnb.setLabel(label);
					
					qpb.add(qnb);
				}
			}
		}
		return qpb;
	}
	
	/**
	 * 离线下载标题等信息
	 * @param context
	 * @param channel_id
	 * @param after_id
	 * @param count
	 */
	public ArrayList<QiLuNewsBean> offlineDownLoadTitle(Context context, String channel_id, String after_id, String count) {
		long dateL = 0;
		
		// Like getNewsLists but with a count parameter, and it fills the shared instance list.
		String url = Globle.LISTS_URL + "channel=" + channel_id + "&after=" + after_id + "&count=" + count;
		Document document = getConnectDoc(url);
        if(document != null){
        	NodeList n_app = document.getElementsByTagName("xml");
        	// Only the first <xml> element is used, so the reply must contain one.
        	Element e = (Element)n_app.item(0);
        	NodeList nl_item = e.getElementsByTagName("article");
        	if(arraylist != null)
        		arraylist.clear();
        	
                for(int j=0; j<nl_item.getLength(); j++){
                	QiLuNewsBean qnb = new QiLuNewsBean();
                	Element el = (Element)nl_item.item(j);
                	Node n = el.getAttributeNode("id");
                	String id = n.getNodeValue();
                    qnb.setId(id);
					
					String title = el.getAttributeNode("title").getNodeValue();
					qnb.setTitle1(title);
					
					n = el.getAttributeNode("type");
					if(n!=null && "title".equalsIgnoreCase(n.getNodeValue()))
						qnb.setType(true);
					
					
					String resume = el.getAttributeNode("abstract").getNodeValue();
					qnb.setResume(resume);
					
					String img_url = el.getAttributeNode("image").getNodeValue();
					qnb.setImage_url(img_url);
					
					String date = el.getAttributeNode("date").getNodeValue();
					// As in getNewsLists, an empty date keeps the previous article's date.
					if(!"".equals(date))
						dateL = Long.parseLong(date);
					qnb.setDatetime(dateL);
					
					arraylist.add(qnb);
				}
		}else{
			return null;
		}
		
		// Unlike getNewsLists, a reply with no articles gives null rather than an empty list.
		if(arraylist==null || arraylist.size()<=0)
			return null;
		else
			return arraylist;
	}
	
	/**
	 * Fills the detail fields of the given beans in place and returns the same list.
	 */
	public ArrayList<QiLuNewsBean> offlineDownLoadText(ArrayList<QiLuNewsBean> entry_key) {
		
		if(entry_key==null || entry_key.size()==0)
			return null;
		
		for(int i=0; i<entry_key.size(); i++){
			String url = Globle.DETAIL_URL + "id=" + entry_key.get(i).getId();
			
			Document document = getConnectDoc(url);
			// One failed fetch stops the loop and returns null, even though earlier beans have
			// already been updated.
			if(document == null)
				return null;
			else{
				NodeList n_app = document.getElementsByTagName("xml");
				Element e = (Element)n_app.item(0);
				NodeList nl_item = e.getElementsByTagName("article");
				
	            // Only the first article of each detail reply is used.
	            Element el = (Element)nl_item.item(0);
	            	
	            	Node n = el.getAttributeNode("shareLink");
                	String shareLink = n.getNodeValue();
                	entry_key.get(i).setSharelink(shareLink);
                	
                	String shareImage = el.getAttributeNode("shareImage").getNodeValue();
                	entry_key.get(i).setShareimage(shareImage);
                	
                	
                	String title = el.getAttributeNode("title").getNodeValue();
                	entry_key.get(i).setTitle2(title);
                	String content = el.getChildNodes().item(1).getNodeValue();
	            	String regexStr ="http[^\"']*.jpg";
	        		Pattern p=Pattern.compile(regexStr);
	        		Matcher m=p.matcher(content);
	        		// The matcher scans the original string, while replace rewrites every copy of
	        		// a URL in content. A URL appearing twice is downloaded twice, and the second
	        		// replace finds nothing left to change.
	        		while(m.find()){
	        			String keytmp = m.group();
	        	    	content = content.replace(keytmp, "file://" + DownLoadPic.downloadImg(context, keytmp, Globle.getPath(context), 1));
	        		}
	                entry_key.get(i).setContent(content);
                	
                	String source = el.getAttributeNode("from").getNodeValue();
                	entry_key.get(i).setSource(source);
                	String date = el.getAttributeNode("date").getNodeValue();
                	entry_key.get(i).setDate(date);
	            }
			}
		return entry_key;
	}
	
	/**
	 * Downloads each bean's list image into the Globle.getPath directory and stores the returned
	 * local path on the same bean.
	 */
	public ArrayList<QiLuNewsBean> offlineDownLoadThumb(ArrayList<QiLuNewsBean> entry_key){
		if(entry_key==null || entry_key.size()==0)
			return null;
		for(int i=0;i<entry_key.size();i++){
			String url=entry_key.get(i).getImage_url();
			String path=DownLoadPic.downloadImg(context,url,Globle.getPath(context),1);
			entry_key.get(i).setImage_url_path(path);
		}
		return entry_key;
	}
	
	
	/**
	 * Same as offlineDownLoadThumb, but for picture icons; the beans are changed in place.
	 */
	public ArrayList<QiLuPicBean> offlineDownLoadPic(ArrayList<QiLuPicBean> entry_key){
		if(entry_key==null||entry_key.size()==0)
			return null;
		for(int i=0;i<entry_key.size();i++){
			String url=entry_key.get(i).getIcon();
			String path=DownLoadPic.downloadImg(context,url,Globle.getPath(context),1);
			entry_key.get(i).setIcon_path(path);
		}
		return entry_key;
	}
	
	static FileOutputStream fos;
	static ObjectOutputStream oos;
	/**
	 * type 0 writes the picture file; any other value writes the news file.
	 */
	public void serializeOfflineData(Context context, Object obj, int type){
		String path;
		if(type==0)
			path = Globle.getPath(context) + File.separator + Globle.OFFLINE_DATA_PIC;
		else
			path = Globle.getPath(context) + File.separator + Globle.OFFLINE_DATA_NEWS;
			File f = new File(path);

		try{
			if(!f.exists()){
				f.createNewFile();
			}
			// FileOutputStream truncates the file, so each call replaces the previous snapshot.
			fos = new FileOutputStream(f);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			// Closing the object stream also closes the file stream under it; the second close
			// below then has nothing left to do.
			if(oos!=null){
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return;
	}
	
	/**
	 * Returns null if the file is missing or any read or class-lookup error occurs; the caller
	 * must cast the result to the type that was written.
	 */
	public Object readOfflineData(Context context, int type){
		Object obj = null;
		String path;
		if(type==0)
			path = Globle.getPath(context) + File.separator + "OfflinePicData";
		else
		    path = Globle.getPath(context) + File.separator + "OfflineNewsData";
		File f = new File(path);
		if(f.exists()){
			try {
				fis = new FileInputStream(f);
				ois = new ObjectInputStream(fis);
				Object read = ois.readObject();
				// If reading throws, the finally below closes the file instead.
				fis.close();
				ois.close();
				obj = read;
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(StreamCorruptedException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}catch(ClassNotFoundException e){
				e.printStackTrace();

			}finally{
				if(fis!=null){
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return obj;
	}
	
	/**
	 * 读取收藏列表
	 * @param user_id
	 */
	public static ArrayList<FavoritesAdapter.FavoriteInfo> getFavoriteList(String user_id){
		// user_id is appended without encoding after a leading "&".
		String url = Globle.FAVORITE_lIST_URL + "&uid=" + user_id;
		ArrayList<FavoritesAdapter.FavoriteInfo> favorite_lists = null;
		
		Document document = getConnectDoc(url);
		
		if(document==null)
			return null;
		else{
			favorite_lists = new ArrayList<FavoritesAdapter.FavoriteInfo>();
			// Each <news> element under each <root> element becomes one favorite, with id and
			// title required.
			NodeList n_app = document.getElementsByTagName("root");
			for(int i=0; i<n_app.getLength(); i++){
				Element e = (Element)n_app.item(i);
				NodeList nl_item = e.getElementsByTagName("news");
				for(int j=0; j<nl_item.getLength(); j++){
					FavoritesAdapter.FavoriteInfo favorite = new FavoritesAdapter.FavoriteInfo();
					Element el = (Element)nl_item.item(j);
					Node rt = el.getAttributeNode("id");
					String id = rt.getNodeValue();
					favorite.id = id;
					String title = el.getAttributeNode("title").getNodeValue();
					favorite.title = title;
					
					favorite_lists.add(favorite);
				}
			}
		}
		return favorite_lists;
	}
	
	/**
	 * Uses Apache HttpClient instead of HttpURLConnection; the body is decoded as UTF-8 and its
	 * lines are joined without separators.
	 */
	public static String getText(String url){
		HttpClient httpClient = new DefaultHttpClient();
		String content = null;
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			// The status code is not checked, so the body of an error reply is returned as well.
			if(httpEntity != null){
               BufferedReader br = new BufferedReader( new InputStreamReader(httpEntity.getContent(),"utf-8"));
               String line = null;
               StringBuffer sb = new StringBuffer(); //用StringBuffer是因为可以在String后面追加文本
               
               while((line = br.readLine()) != null){
                    sb.append(line);
               }
               br.close();
               content = sb.toString();
            }
		} catch (Exception e) {
			
		} finally {
			// Runs on every path, so the client's connections are released after success or
			// failure.
			httpClient.getConnectionManager().shutdown();
		}
		 return content;
	}
}
