/*
 * Checks the weather city choice. choose opens the city dialog from linear_weather, picks the city
 * by its index in activity.array_city and presses the dialog's negative button. The chosen city's
 * forecast replaces 济南's and is kept through Globle.LOCAL_CITY for the next launch. A city the
 * server has no weather for shows only its name.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.launch;
import static com.belbevik.sdnews.AppTestSupport.startServer;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.belbevik.sdnews.data.Globle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 14: the weather of the chosen city. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private void choose(MainActivity activity, String city) {
		MainActivity.linear_weather.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView cities = dialog.getListView();
		// indexOf gives -1 for a name missing from array_city, so only listed cities can be
		// chosen.
		int index = java.util.Arrays.asList(activity.array_city).indexOf(city);
		shadowOf(cities).performItemClick(index);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void aChosenCityIsFetchedAndSavedAndAnUnknownOneShowsItsNameOnly() throws Exception {
		startServer();
		MainActivity activity = launch();
		waitFor("济南's weather", () -> "3~14℃".equals(activity.tv_weather_temperature.getText().toString()));

		choose(activity, "青岛");
		waitFor("青岛's weather", () -> "2~9℃".equals(activity.tv_weather_temperature.getText().toString()));
		assertEquals("青岛", activity.tv_weather_city.getText().toString());
		// The 青岛 forecast shows the fog drawable.
		assertEquals(R.drawable.fog, shadowOf(activity.img_weather_icon.getDrawable()).getCreatedFromResId());

		// A new launch knows the saved city before its weather arrives, so LOCAL_CITY is checked
		// at once and the temperature only after a wait.
		MainActivity again = launch();
		assertEquals("青岛", Globle.LOCAL_CITY);
		waitFor("青岛's weather on the next start", () -> "2~9℃".equals(again.tv_weather_temperature.getText().toString()));

		choose(again, "莱芜");
		// For 莱芜 there is no weather, so the icon and temperature views give way to a name-only
		// text. linear_weather stays visible so another city can be chosen.
		waitFor("莱芜 without weather", () -> again.tv_weather_city_noweatherinfo.isShown());
		assertEquals("莱芜", again.tv_weather_city_noweatherinfo.getText().toString());
		assertFalse(again.img_weather_icon.isShown());
		assertFalse(MainActivity.linear_tv_weather.isShown());
		assertTrue(MainActivity.linear_weather.isShown());
	}
}
