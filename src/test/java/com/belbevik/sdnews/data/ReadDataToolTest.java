/*
 * Runs ReadDataTool against a small HttpServer on a free local port whose replies come from the
 * ANSWERS map by path. The server records the last query so each test can check the parameters
 * sent. serve sets the sdnews.server property to that address once for the class, before any test
 * instance builds its tool. The tests cover the news list and offline title parsing, the article
 * body, the weather and checkVersion's decision with its Globle flags.
 */
package com.belbevik.sdnews.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belbevik.sdnews.bean.QiLuNewsBean;
import com.belbevik.sdnews.bean.WeatherBean;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How ReadDataTool reads the server's answers, and the version decision of checkVersion. */
@RunWith(RobolectricTestRunner.class)
public class ReadDataToolTest {

	/** Answers by path; what is not there answers 404. */
	static final Map<String, String> ANSWERS = new HashMap<String, String>();
	static String lastQuery;

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system choose a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastQuery = exchange.getRequestURI().getQuery();
			String answer = ANSWERS.get(exchange.getRequestURI().getPath());
			byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
			// An empty body is sent with length -1, which HttpServer takes as no body, so 404s
			// carry nothing.
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		System.setProperty("sdnews.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final ReadDataTool tool = new ReadDataTool(context);

	@Test
	public void listItemsCarryMissingOrEmptyValuesOverFromTheItemBefore() {
		// The second article has an empty date and no isvideo or type attribute.
		ANSWERS.put("/list", "<xml>"
				+ "<article id=\"3\" title=\"t3\" abstract=\"a3\" image=\"i3.jpg\" date=\"300\" isvideo=\"1\" type=\"title\"/>"
				+ "<article id=\"2\" title=\"t2\" abstract=\"a2\" image=\"i2.jpg\" date=\"\"/>"
				+ "<article id=\"1\" title=\"t1\" abstract=\"a1\" image=\"i1.jpg\" date=\"100\" isvideo=\"0\" type=\"news\"/>"
				+ "</xml>");
		ArrayList<QiLuNewsBean> list = tool.getNewsLists("8", "4");
		// The second argument is sent as after, next to the channel.
		assertEquals("channel=8&after=4", lastQuery);
		assertEquals(3, list.size());
		assertEquals("2", list.get(1).getId());
		assertEquals("a2", list.get(1).getResume());
		assertEquals("i2.jpg", list.get(1).getImage_url());
		// type="title" makes isType true, but the second article's isType is false, so type is not
		// carried over from the article before.
		assertTrue(list.get(0).isType());
		assertFalse(list.get(1).isType());
		assertFalse(list.get(2).isType());
		// The second article's empty date and missing isvideo take 300 and true from the first
		// article.
		assertEquals(300, list.get(1).getDatetime());
		assertEquals(100, list.get(2).getDatetime());
		assertTrue(list.get(1).isIsvideo());
		assertFalse(list.get(2).isIsvideo());
		// the offline download reads the same list the same way
		assertEquals(300, tool.offlineDownLoadTitle(context, "8", "4", "10").get(1).getDatetime());
	}

	@Test
	public void noArticlesIsAnEmptyListButNullForTheOfflineTitlesAndNoAnswerIsNull() {
		ANSWERS.put("/list", "<xml></xml>");
		assertEquals(0, tool.getNewsLists("8", "0").size());
		// The offline call adds count= and returns null rather than an empty list when there are
		// no articles.
		assertNull(tool.offlineDownLoadTitle(context, "8", "0", "10"));
		assertEquals("channel=8&after=0&count=10", lastQuery);
		ANSWERS.remove("/list");
		// With no /list answer the server replies 404, and getNewsLists gives null.
		assertNull(tool.getNewsLists("8", "0"));
	}

	@Test
	public void theArticleBodyIsTheSecondChildAndWeatherNeedsAnAnswer() {
		// The body is the CDATA after the newline text inside article; title, from and shareLink
		// fill title2, source and sharelink.
		ANSWERS.put("/detail", "<xml><article shareLink=\"http://s/1.html\" shareImage=\"http://s/1.jpg\" title=\"标题\" from=\"来源\" date=\"2024-03-10 10:00\">\n"
				+ "<![CDATA[<p>正文</p>]]></article></xml>");
		QiLuNewsBean bean = tool.getNewsDetail("7", 0);
		assertEquals("id=7", lastQuery);
		assertEquals("<p>正文</p>", bean.getContent());
		assertEquals("标题", bean.getTitle2());
		assertEquals("来源", bean.getSource());
		assertEquals("http://s/1.html", bean.getSharelink());

		ANSWERS.put("/weather", "<xml_api_reply><weather><forecast_conditions><day_of_week data=\"周日\"/>"
				+ "<low data=\"3℃\"/><high data=\"12℃\"/><icon data=\"/ig/cn_sunny.gif\"/></forecast_conditions></weather></xml_api_reply>");
		WeatherBean weather = tool.getWeatherInfo("jinan");
		assertEquals("cityname=jinan", lastQuery);
		assertEquals("3℃", weather.getLow());
		assertEquals("12℃", weather.getHigh());
		assertEquals("/ig/cn_sunny.gif", weather.getWeather_icon());
		ANSWERS.remove("/weather");
		// With no /weather answer the result is null.
		assertNull(tool.getWeatherInfo("laiwu"));
	}

	@Test
	public void anUpdateIsOfferedOncePerNewVersionAndNeverForTheRunningOne() {
		// With 1.0 running, the first newer answer sets LASTEST_VERSION and IS_UPDATE_TIP and
		// returns true.
		Globle.VERSION = "1.0";
		ANSWERS.put("/version", "1.1");
		assertTrue(ReadDataTool.checkVersion(context));
		assertEquals("1.1", Globle.LASTEST_VERSION);
		assertTrue(Globle.IS_UPDATE_TIP);
		// Asking again about the same 1.1 returns false and clears the tip, so each version is
		// offered only once.
		assertFalse(ReadDataTool.checkVersion(context));
		assertFalse(Globle.IS_UPDATE_TIP);
		// The space is removed, so "1. 2" reads as 1.2, a new version.
		ANSWERS.put("/version", "1. 2");
		assertTrue(ReadDataTool.checkVersion(context));
		assertEquals("1.2", Globle.LASTEST_VERSION);
		ANSWERS.put("/version", "1.0");
		// The running version itself gives false, and so does no answer.
		assertFalse(ReadDataTool.checkVersion(context));
		ANSWERS.remove("/version");
		assertFalse(ReadDataTool.checkVersion(context));
	}
}
