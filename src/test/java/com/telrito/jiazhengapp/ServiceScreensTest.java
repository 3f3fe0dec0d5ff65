/*
 * Tests the home tiles' service screens and the train tab against the test backend. Each screen
 * opens from the intent its home tile started and waits for the loading frame to hide. It then
 * checks the banner dots, intro, phone and rows, and that a row opens its goods. Further tests
 * drag the pull-to-refresh scroll view to reload page one or load the next page, cut pageSize to
 * one row a page by reflection, switch to a city without goods, and point the app at a dead port
 * to check the retry view.
 */
package com.telrito.jiazhengapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telrito.jiazhengapp.classify.activity.CleaningActivity;
import com.telrito.jiazhengapp.classify.activity.FruitActivity;
import com.telrito.jiazhengapp.classify.activity.IaundryActivity;
import com.telrito.jiazhengapp.classify.activity.MaternityMatronActivity;
import com.telrito.jiazhengapp.classify.activity.MoveActivity;
import com.telrito.jiazhengapp.classify.activity.NannyActivity;
import com.telrito.jiazhengapp.classify.activity.PetServicesActivity;
import com.telrito.jiazhengapp.entity.Fruit;
import com.telrito.jiazhengapp.fragment.TrainFragment;
import com.telrito.jiazhengapp.other.activity.GoodsDetailedActivity;
import com.telrito.jiazhengapp.other.activity.GoodsMemberDetailedActivity;
import com.telrito.jiazhengapp.util.ACache;
import com.telrito.jiazhengapp.util.MyPagerView;

public class ServiceScreensTest extends BackendTest {

	/**
	 * The intro expected on every screen but fruit, which has its own intro and phone.
	 */
	private static final String ANJIA = "本公司成立于2010年，提供保洁、保姆、月嫂、搬家等家政服务。";
	/**
	 * Parallel to SCREENS: tile i opens screen i, so both lists must keep the same order and
	 * length.
	 */
	private static final int[] TILES = { R.id.chongZ, R.id.niuN, R.id.lings, R.id.baij, R.id.houj, R.id.xianh, R.id.yingl };
	private static final List<Class<? extends Activity>> SCREENS = List.of(CleaningActivity.class, NannyActivity.class,
			MaternityMatronActivity.class, PetServicesActivity.class, IaundryActivity.class, MoveActivity.class, FruitActivity.class);

	/** Starts the app: the home tab caches the cities (getPCA) and, with no located city, takes 贵阳市. */
	private static MainActivity home() {
		return home(Robolectric.buildActivity(MainActivity.class).setup());
	}

	/**
	 * Both the cached city list and a non-empty saved city name must be present before a tile is
	 * tapped.
	 */
	private static MainActivity home(ActivityController<MainActivity> controller) {
		MainActivity main = controller.get();
		waitFor(() -> ACache.get(main).getAsString("cityData") != null
				&& !main.getSharedPreferences("city", Context.MODE_PRIVATE).getString("cityName", "").isEmpty());
		return main;
	}

	/** Taps a home tile, starts the screen it asks for and waits for its list reply. */
	private static <T extends Activity> T open(MainActivity main, int tile, Class<T> screen) {
		main.findViewById(tile).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built from the intent the tile started, so it receives the same extras as
		// in the app.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// A hidden loading frame marks the first list reply as handled.
		waitFor(() -> !activity.findViewById(R.id.framebyLayout).isShown());
		return activity;
	}

	/**
	 * The banner with one dot per image (the right dot lit once it cycles past the last image),
	 * the intro and phone, the rows, and the second row opening its goods.
	 */
	private static void shows(Activity host, View root, int phone, String intro, String tel, int count, String goodsId) {
		MyPagerView pager = (MyPagerView) root.findViewById(R.id.banner_viewpager);
		ViewGroup dots = (ViewGroup) root.findViewById(R.id.viewGroup);
		// Two dots, one per banner image.
		assertEquals(2, dots.getChildCount());
		// Item 3 lies past both images, and the asserts that follow expect the second dot lit and
		// the first one plain.
		pager.setCurrentItem(3);
		assertEquals(R.drawable.trade_info_stream_logistics_time_icon, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.trade_info_stream_logistics_time_active_icon, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(intro, ((TextView) root.findViewById(R.id.contextText)).getText().toString());
		assertEquals("服务电话：" + tel, ((TextView) root.findViewById(phone)).getText().toString());
		ListView rows = (ListView) root.findViewById(R.id.trainListView);
		// Counts adapter rows, not laid-out children.
		assertEquals(count, rows.getAdapter().getCount());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(GoodsDetailedActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(goodsId, intent.getStringExtra("goodsID"));
		// The type id is the first digit of the goods id, e.g. 102 gives 1.
		assertEquals(goodsId.substring(0, 1), intent.getStringExtra("typeID"));
	}

	@Test
	public void cleaningListsGoodsAndMemberPlans() {
		CleaningActivity a = open(home(), R.id.chongZ, CleaningActivity.class);
		shows(a, a.getWindow().getDecorView(), R.id.servicePhone, ANJIA, "0851-85550001", 10, "102");
		ListView plans = (ListView) a.findViewById(R.id.memberListView);
		assertEquals(2, plans.getAdapter().getCount());
		// Member plans open a different detail screen, and their extra keys are goodsId and
		// typeId, not goodsID.
		plans.performItemClick(plans.getChildAt(1), 1, 1);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsMemberDetailedActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("122", intent.getStringExtra("goodsId"));
		assertEquals("1", intent.getStringExtra("typeId"));
	}

	@Test
	public void nanny() {
		NannyActivity a = open(home(), R.id.niuN, NannyActivity.class);
		shows(a, a.getWindow().getDecorView(), R.id.servicePhone, ANJIA, "0851-85550001", 2, "202");
	}

	@Test
	public void maternityMatron() {
		MaternityMatronActivity a = open(home(), R.id.lings, MaternityMatronActivity.class);
		shows(a, a.getWindow().getDecorView(), R.id.servicePhone, ANJIA, "0851-85550001", 2, "302");
	}

	@Test
	public void petServices() {
		PetServicesActivity a = open(home(), R.id.baij, PetServicesActivity.class);
		shows(a, a.getWindow().getDecorView(), R.id.phoneText, ANJIA, "0851-85550001", 3, "402");
	}

	@Test
	public void laundry() {
		IaundryActivity a = open(home(), R.id.houj, IaundryActivity.class);
		shows(a, a.getWindow().getDecorView(), R.id.phoneText, ANJIA, "0851-85550001", 2, "502");
	}

	@Test
	public void move() {
		MoveActivity a = open(home(), R.id.xianh, MoveActivity.class);
		shows(a, a.getWindow().getDecorView(), R.id.servicePhone, ANJIA, "0851-85550001", 2, "602");
	}

	@Test
	public void fruit() {
		FruitActivity a = open(home(), R.id.yingl, FruitActivity.class);
		shows(a, a.getWindow().getDecorView(), R.id.phoneText, "新鲜水果，当日送达。", "0851-85550002", 10, "702");
	}

	@Test
	public void trainTab() {
		MainActivity main = home();
		// The liangy tile shows the train list inside MainActivity itself, so no screen is
		// started.
		main.findViewById(R.id.liangy).performClick();
		waitFor(() -> main.findViewById(R.id.trainListView) != null && !main.findViewById(R.id.framebyLayout).isShown());
		shows(main, main.getWindow().getDecorView(), R.id.servicePhone, ANJIA, "0851-85550001", 2, "802");
	}

	@Test
	public void trainTabPagesAndReloadsFromThePageOne() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home(controller);
		main.findViewById(R.id.one_layout).performClick();
		waitFor(() -> main.findViewById(R.id.trainListView) != null && !main.findViewById(R.id.framebyLayout).isShown());
		// getDeclaredField needs the exact private name; after a rename the test fails with
		// NoSuchFieldException.
		Field pageSize = TrainFragment.class.getDeclaredField("pageSize");
		pageSize.setAccessible(true);
		pageSize.setInt(main.getFragmentManager().findFragmentByTag("oneFragment"), 1);
		// A pull-down refresh makes the fragment reload with its new page size of one.
		pull((PullToRefreshScrollView) main.findViewById(R.id.scrollView), 100, 600);
		pagesFromPageOne(controller, main);
	}

	/**
	 * With one row a page: a pull-up adds the next row and keeps the two banners, and a refresh
	 * (with its loading animation running) or a return shows the first page again.
	 */
	private static void pagesFromPageOne(ActivityController<?> controller, Activity host) {
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) host.findViewById(R.id.scrollView);
		ListView rows = (ListView) host.findViewById(R.id.trainListView);
		View loading = host.findViewById(R.id.framebyLayout);
		waitFor(() -> !loading.isShown() && rows.getAdapter().getCount() == 1);
		String first = firstRow(host, rows);
		// Scrolls the content to its bottom, so the upward drag that follows loads more instead of
		// refreshing.
		scroll.getChildAt(0).scrollTo(0, 100000);
		pull(scroll, 600, 100);
		waitFor(() -> !loading.isShown() && rows.getAdapter().getCount() == 2);
		// Loading more must not add banner dots; the two images stay two.
		assertEquals(2, ((ViewGroup) host.findViewById(R.id.viewGroup)).getChildCount());
		scroll.getChildAt(0).scrollTo(0, 0);
		pull(scroll, 100, 600);
		// Checked right after the drag and before any wait, while the refresh is still in flight.
		assertTrue(((AnimationDrawable) ((ImageView) host.findViewById(R.id.framebyImage)).getDrawable()).isRunning());
		waitFor(() -> !loading.isShown() && rows.getAdapter().getCount() == 1);
		assertEquals(first, firstRow(host, rows));
		// back from a detail screen
		controller.pause().resume();
		// The resume also reloads page one, so there is one row again with the same first goods.
		waitFor(() -> !loading.isShown() && rows.getAdapter().getCount() == 1);
		assertEquals(first, firstRow(host, rows));
	}

	/**
	 * Sends only down and up, in pixels, 100 ms apart at x = 10. With from less than to the drag
	 * goes down and refreshes; with from greater than to it goes up.
	 */
	private static void pull(PullToRefreshScrollView view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void pullDownReloadsAndPullUpLoadsTheNextPageWhileHasmore() {
		FruitActivity a = open(home(), R.id.yingl, FruitActivity.class);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) a.findViewById(R.id.scrollView);
		ListView rows = (ListView) a.findViewById(R.id.trainListView);
		View loading = a.findViewById(R.id.framebyLayout);
		// The refresh shows the loading frame at once.
		pull(scroll, 100, 600);
		assertTrue(loading.isShown());
		waitFor(() -> !loading.isShown());
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());
		scroll.getChildAt(0).scrollTo(0, 100000);
		pull(scroll, 600, 100);
		// The 11th row is the first row of page two.
		waitFor(() -> !loading.isShown() && rows.getAdapter().getCount() == 11);
		assertEquals("711", ((Fruit) rows.getAdapter().getItem(10)).fruit_id);
		// A further pull-up leaves the count at 11 and no loading frame shown.
		pull(scroll, 600, 100);
		waitFor(() -> true);
		assertTrue(!loading.isShown());
		assertEquals(11, rows.getAdapter().getCount());
		scroll.getChildAt(0).scrollTo(0, 0);
		pull(scroll, 100, 600);
		waitFor(() -> !loading.isShown());
		assertEquals(10, rows.getAdapter().getCount());
		// The refresh goes back to the first page of ten, starting with 701.
		assertEquals("701", ((Fruit) rows.getAdapter().getItem(0)).fruit_id);
	}

	/** The goods id that the first row opens. */
	private static String firstRow(Activity a, ListView rows) {
		// Consumes the started intent, so later getNextStartedActivity calls don't see it.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return shadowOf(a).getNextStartedActivity().getStringExtra("goodsID");
	}

	@Test
	public void eachScreenPagesWithHttpsBannersAndReloadsFromThePageOne() throws Exception {
		// Sets the backend's image scheme to https before any screen loads.
		backend.imageScheme = "https";
		MainActivity main = home();
		for (int i = 0; i < TILES.length; i++) {
			main.findViewById(TILES[i]).performClick();
			// Only create() runs here, so pageSize can be set before the screen starts. start,
			// postCreate, resume and visible follow in the argument to pagesFromPageOne.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(SCREENS.get(i), shadowOf(main).getNextStartedActivity()).create();
			Field pageSize = SCREENS.get(i).getDeclaredField("pageSize");
			pageSize.setAccessible(true);
			pageSize.setInt(screen.get(), 1);
			pagesFromPageOne(screen, screen.start().postCreate(null).resume().visible().get());
		}
	}

	@Test
	public void eachScreenKeepsOneRequestQueueAndStopsItWhenClosed() {
		MainActivity main = home();
		for (int i = 0; i < TILES.length; i++) {
			main.findViewById(TILES[i]).performClick();
			keepsOneRequestQueue(Robolectric.buildActivity(SCREENS.get(i), shadowOf(main).getNextStartedActivity()));
		}
	}

	@Test
	public void aCityWithoutGoodsShowsTheEmptyTextAndNoIntro() {
		MainActivity main = home();
		// Opens the city picker popup; province index 1 followed by the city button saves 昆明市 as
		// the city.
		main.findViewById(R.id.locationRelative).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((Spinner) popup.getContentView().findViewById(R.id.spinner_shengID)).setSelection(1);
		waitFor(() -> true);
		popup.getContentView().findViewById(R.id.cityButton).performClick();
		assertEquals("昆明市", main.getSharedPreferences("city", Context.MODE_PRIVATE).getString("cityName", ""));
		MoveActivity a = open(main, R.id.xianh, MoveActivity.class);
		assertTrue(a.findViewById(R.id.wuText).isShown());
		// For a city without goods the list hides and the empty text shows; the intro falls back
		// to its default text and the phone is hidden.
		assertTrue(!a.findViewById(R.id.trainListView).isShown());
		assertEquals("该公司没有设置介绍", ((TextView) a.findViewById(R.id.contextText)).getText().toString());
		assertTrue(!a.findViewById(R.id.servicePhone).isShown());
	}

	@Test
	public void aNetworkErrorShowsTheRetryViewAndATapRetries() {
		MainActivity main = home();
		JiaZhengApplication app = (JiaZhengApplication) main.getApplication();
		String live = app.url;
		for (int i = 0; i < TILES.length; i++) {
			// the app pointed at a dead port (it reads the address from this field on each request)
			app.url = "http://127.0.0.1:1/app/";
			try {
				// Reset so that the toast checked is this screen's, not the previous screen's.
				ShadowToast.reset();
				Activity a = open(main, TILES[i], SCREENS.get(i));
				View retry = a.findViewById(R.id.erreoLinear);
				assertTrue(retry.isShown());
				assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络连接出错"));
				assertTrue(!a.findViewById(R.id.trainListView).isShown());
				// Restored before the tap, so the retry reaches the live backend.
				app.url = live;
				retry.performClick();
				waitFor(() -> a.findViewById(R.id.trainListView).isShown());
				assertTrue(!retry.isShown());
			} finally {
				// Restored even when an assert throws, so a failure does not leave the dead
				// address set.
				app.url = live;
			}
		}
	}
}
