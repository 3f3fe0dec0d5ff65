/*
 * Robolectric tests of MainActivity's home tab against the BackendTest backend. The located city
 * comes from the jiazheng.city system property, and the "city" shared preferences store "marking",
 * "location" and "cityName". The tests cover the home list and banner, the cached content on
 * network errors, the city picker popup, sign-in and the category tiles. They also cover the tabs
 * that need a login first and the back-twice exit. A test opens the screen, waits on the list
 * adapter's row count or a toast, then clicks views and reads text, preferences, started intents
 * and fragments.
 */
package com.telrito.jiazhengapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrito.jiazhengapp.classify.activity.CleaningActivity;
import com.telrito.jiazhengapp.classify.activity.FruitActivity;
import com.telrito.jiazhengapp.classify.activity.IaundryActivity;
import com.telrito.jiazhengapp.classify.activity.MaternityMatronActivity;
import com.telrito.jiazhengapp.classify.activity.MoveActivity;
import com.telrito.jiazhengapp.classify.activity.NannyActivity;
import com.telrito.jiazhengapp.classify.activity.PetServicesActivity;
import com.telrito.jiazhengapp.other.activity.GoodsDetailedActivity;

import java.security.Permission;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Home tab: located city, home content, city picker, sign-in, tiles, tabs and exit. */
public class HomeTest extends BackendTest {

	@After
	public void clearCity() {
		// Removing the property after each test keeps a city set by one test from being located in
		// the next.
		System.clearProperty("jiazheng.city");
	}

	private static SharedPreferences city() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE);
	}

	private static ListView list(MainActivity a) {
		return (ListView) a.findViewById(R.id.myListView);
	}

	/** Starts the app and waits until the home list holds that many rows. */
	private static MainActivity start(int rows) {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The adapter is null until the first content reply arrives, so the check guards against
		// it before counting rows.
		waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == rows);
		return a;
	}

	private static PopupWindow openPicker(MainActivity a) {
		a.findViewById(R.id.locationRelative).performClick();
		// The popup is shown through queued messages, so the looper runs before the latest popup
		// is taken from the application shadow.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String spinner(PopupWindow p, int id) {
		Spinner s = (Spinner) p.getContentView().findViewById(id);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.getCount(); i++) {
			// Items are joined with spaces, and trim drops the last one: two items give "贵州省 云南省",
			// and an empty spinner gives "".
			b.append(s.getItemAtPosition(i)).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void firstStartLocatesTheCityAndLaterStartsShowTheSavedOne() {
		System.setProperty("jiazheng.city", "昆明市");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// On a first start the loading frame shows while the city is being located.
		assertEquals(View.VISIBLE, a.findViewById(R.id.framebyLayout).getVisibility());
		waitFor(() -> "昆明市".equals(text(a, R.id.textGoodsTabTitleName)));
		assertEquals("1", city().getString("marking", ""));
		assertEquals("昆明市", city().getString("location", ""));
		assertEquals("昆明市", city().getString("cityName", ""));
		// the content of the located city (昆明市 has one recommended row)
		waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 1);
		assertEquals(View.GONE, a.findViewById(R.id.framebyLayout).getVisibility());

		// A second start reads the saved city right away and shows no loading frame.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("昆明市", text(again, R.id.textGoodsTabTitleName));
		assertEquals(View.GONE, again.findViewById(R.id.framebyLayout).getVisibility());
	}

	// a located city missing from getPCA.php has no id: headerAd.php refuses, its error_info shows
	@Test
	public void aCityTheServerDoesNotKnowShowsItsError() {
		System.setProperty("jiazheng.city", "北京市");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The toast text is the backend's error_info for the missing cityId.
		waitFor(() -> "缺少参数：cityId".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("北京市", text(a, R.id.textGoodsTabTitleName));
		assertEquals(View.GONE, a.findViewById(R.id.framebyLayout).getVisibility());
	}

	@Test
	public void homeContentShowsAndIsCachedForResumeAndNetworkErrors() {
		MainActivity a = start(4);
		assertEquals("贵阳市", text(a, R.id.textGoodsTabTitleName));
		assertEquals("贵阳市", city().getString("location", ""));
		ViewPager pager = (ViewPager) a.findViewById(R.id.banner_viewpager);
		// The banner adapter reports 30000 pages for 3 pictures, one dot per picture.
		assertEquals(30000, pager.getAdapter().getCount());
		View dots = a.findViewById(R.id.viewGroup);
		assertEquals(3, ((ViewGroup) dots).getChildCount());
		assertEquals(View.VISIBLE, dots.getVisibility());
		pager.setCurrentItem(4); // the fifth page shows the second picture: its dot lights
		assertEquals(R.drawable.trade_info_stream_logistics_time_active_icon, shadowOf(((ViewGroup) dots).getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.trade_info_stream_logistics_time_icon, shadowOf(((ViewGroup) dots).getChildAt(0).getBackground()).getCreatedFromResId());
		assertTrue(text(a, R.id.timeText).matches("\\d\\d:\\d\\d"));
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		// Weekday names are indexed by DAY_OF_WEEK - 1 in GMT+8, with Sunday as 1: Wednesday gives
		// 4, index 3 and "周三".
		assertEquals("周" + "天一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1), text(a, R.id.wayText));
		// The first row opens the goods detail screen with goods "102" of type "1".
		list(a).getAdapter().getView(0, null, list(a)).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailedActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("goodsID"));
		assertEquals("1", detail.getStringExtra("typeID"));

		// dead server: the cached content shows on resume and again after the error (the test's
		// application has already read jiazheng.url, so its url is set; it lives for this test only)
		JiaZhengApplication application = (JiaZhengApplication) a.getApplication();
		application.url = "http://127.0.0.1:1/app/";
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Right after setup, before the failing request returns, the list already holds the 4
		// cached rows.
		assertEquals(4, list(b).getAdapter().getCount());
		waitFor(() -> "网络连接出错，请刷新重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, list(b).getAdapter().getCount());
		assertEquals(View.GONE, b.findViewById(R.id.framebyLayout).getVisibility());
	}

	@Test
	public void httpsPicturesShowOnTheHomeAndTrainTabs() {
		// The backend field switches picture urls to https. The home banner still gets 3 dots and
		// the train tab 2.
		backend.imageScheme = "https";
		MainActivity a = start(4);
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());
		a.findViewById(R.id.one_layout).performClick();
		waitFor(() -> a.findViewById(R.id.trainListView) != null && !a.findViewById(R.id.framebyLayout).isShown());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());
	}

	@Test
	public void cityPickerSwitchesTheCityAndItsContent() {
		MainActivity a = start(4);
		PopupWindow p = openPicker(a);
		assertTrue(p.isShowing());
		assertEquals("贵州省 云南省", spinner(p, R.id.spinner_shengID));
		assertEquals("贵阳市 遵义市", spinner(p, R.id.spinner_shiID));
		assertEquals("南明区 云岩区", spinner(p, R.id.spinner_quID));
		((Spinner) p.getContentView().findViewById(R.id.spinner_shengID)).setSelection(1);
		// Picking the second province fires the spinner listener through the looper, which refills
		// the city and district spinners.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("昆明市", spinner(p, R.id.spinner_shiID));
		assertEquals("五华区 盘龙区", spinner(p, R.id.spinner_quID));
		// The confirm button closes the popup, sets the title and cityName, and loads the new
		// city's one-row content.
		p.getContentView().findViewById(R.id.cityButton).performClick();
		assertFalse(p.isShowing());
		assertEquals("昆明市", text(a, R.id.textGoodsTabTitleName));
		assertEquals("昆明市", city().getString("cityName", ""));
		waitFor(() -> list(a).getAdapter().getCount() == 1);
	}

	@Test
	public void locatedCityLineTakesTheLocatedCityAndItsContent() {
		System.setProperty("jiazheng.city", "昆明市");
		// The saved city differs from the located one, so the title keeps the saved city while
		// "location" gets the located one.
		city().edit().putString("cityName", "遵义市").commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "昆明市".equals(city().getString("location", "")));
		assertEquals("遵义市", text(a, R.id.textGoodsTabTitleName));
		PopupWindow p = openPicker(a);
		TextView cityView = (TextView) p.getContentView().findViewById(R.id.cityView);
		assertEquals("你所在城市：昆明市", cityView.getText().toString());
		// The located-city line in the picker switches to that city in the same way as the confirm
		// button.
		cityView.performClick();
		assertFalse(p.isShowing());
		assertEquals("昆明市", text(a, R.id.textGoodsTabTitleName));
		assertEquals("昆明市", city().getString("cityName", ""));
		waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 1);
	}

	@Test
	public void signInAsksForLoginThenCountsDaysAndPoints() {
		MainActivity a = start(4);
		a.findViewById(R.id.signInLayout).performClick();
		assertEquals(LoainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());

		// logIn returns the application, whose integral is read after signing in.
		JiaZhengApplication application = logIn("13900139000", "123456");
		MainActivity b = start(4);
		assertEquals("签 到", text(b, R.id.textview));
		assertEquals("0", text(b, R.id.signInCount));
		b.findViewById(R.id.signInLayout).performClick();
		// The first sign-in sets the day count to 1 and the integral to 60.
		waitFor(() -> "1".equals(text(b, R.id.signInCount)));
		assertEquals("你已连续签到：1次，积分：60", ShadowToast.getTextOfLatestToast());
		assertEquals("60", application.getIntegral());
		// the backend refuses a second sign-in the same day: its error_info shows
		b.findViewById(R.id.signInLayout).performClick();
		waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, b.findViewById(R.id.framebyLayout).getVisibility());
	}

	@Test
	public void tilesOpenTheirScreensAndTheTrainTileTheTrainTab() {
		MainActivity a = start(4);
		// The tiles and screens arrays are parallel: tile i must open screen i.
		int[] tiles = { R.id.chongZ, R.id.niuN, R.id.lings, R.id.baij, R.id.houj, R.id.xianh, R.id.yingl };
		Class<?>[] screens = { CleaningActivity.class, NannyActivity.class, MaternityMatronActivity.class, PetServicesActivity.class,
				IaundryActivity.class, MoveActivity.class, FruitActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// The train tile opens the train tab inside MainActivity rather than a new screen.
		a.findViewById(R.id.liangy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getFragmentManager().findFragmentByTag("oneFragment").isVisible());
		assertEquals(0xffb96400, ((TextView) a.findViewById(R.id.one_text)).getCurrentTextColor());
	}

	@Test
	public void cartAccountAndOrdersTabsAskForLoginThenOpen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		int[] tabs = { R.id.two_layout, R.id.three_layout, R.id.four_layout };
		int[] texts = { R.id.two_text, R.id.three_text, R.id.four_text };
		String[] tags = { "twoFragment", "threeFragment", "fourFragment" };
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(LoainActivity.class.getName(), asked.intent.getComponent().getClassName());
			// Each tab asks for a login with its own request code, 1, 2 and 3 in turn, so the
			// result can be routed back to that tab.
			assertEquals(i + 1, asked.requestCode);
			LoainActivity login = Robolectric.buildActivity(LoainActivity.class, asked.intent).setup().get();
			((EditText) login.findViewById(R.id.nameEdit)).setText("13800138000");
			((EditText) login.findViewById(R.id.passEdit)).setText("123456");
			login.findViewById(R.id.loginButton).performClick();
			waitFor(() -> login.isFinishing());
			// The login screen's result is handed back by hand, and the looper runs so that
			// MainActivity shows the tab it asked for.
			shadowOf(a).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(a.getFragmentManager().findFragmentByTag(tags[i]).isVisible());
			assertEquals(0xffb96400, ((TextView) a.findViewById(texts[i])).getCurrentTextColor());
		}
		// logged in, a tab opens at once
		controller.pause().resume();
		a.findViewById(R.id.two_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
		assertTrue(a.getFragmentManager().findFragmentByTag("twoFragment").isVisible());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		// "marking" is set first so the last assertion can show that exiting removes it.
		city().edit().putString("marking", "1").commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// the app ends the process with System.exit: refused here so that the test sees it
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// All other permission checks pass, so only System.exit is refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status goes into the message, so the catch below can check that the app
				// exits with 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.dispatchKeyEvent(back);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// 2.1 s is past the two-second window, so this press counts as a first press again: a
			// second toast and no exit.
			Thread.sleep(2100); // the app reads the real clock
			a.dispatchKeyEvent(back);
			assertEquals(2, ShadowToast.shownToastCount());
			assertFalse(a.isFinishing());
			// This press comes within two seconds of the previous one, so it exits; reaching fail
			// means no exit was attempted.
			a.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The old security manager is restored even when an assertion fails, so later tests
			// can exit normally.
			System.setSecurityManager(old);
		}
		assertTrue(a.isFinishing());
		assertFalse(city().contains("marking"));
	}
}
