/*
 * Robolectric tests drive the goods detail and member plan detail screens against the backend
 * prepared by BackendTest: each screen is built from the same intent extras a list screen would
 * send, and waitFor holds each test until loading finishes. The tests then read text views, click
 * buttons, pick spec grid cells and answer dialogs. They check prices or the reserve fallback per
 * type, the picture counter, network error and retry, stock limits on the quantity, and the pet
 * wash and pet package pricing. They also check the phone dialog, the checkout intent and the
 * add-to-cart hand-off to the main screen. Login state set by logIn carries through the rest of a
 * test, so order matters: the same click opens the login screen before logIn and the checkout
 * after it.
 */
package com.telrito.jiazhengapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telrito.jiazhengapp.other.activity.BuyStepActivity;
import com.telrito.jiazhengapp.other.activity.GoodsDetailedActivity;
import com.telrito.jiazhengapp.other.activity.GoodsMemberDetailedActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The goods detail screen and the member plan detail screen, opened with the extras the list screens give. */
public class GoodsDetailTest extends BackendTest {

	/**
	 * Both screens read a type extra and an id extra, but under different keys, so each caller
	 * passes its own. The wait for framebyLayout to become GONE marks the end of loading; without
	 * it, assertions would read views before the backend reply is shown.
	 */
	private static <T extends Activity> T open(Class<T> screen, String typeKey, String type, String idKey, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(typeKey, type).putExtra(idKey, id);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		waitFor(() -> activity.findViewById(R.id.framebyLayout).getVisibility() == View.GONE);
		return activity;
	}

	/**
	 * The goods detail screen reads "typeID" and "goodsID", with a capital D.
	 */
	private static GoodsDetailedActivity detail(String type, String id) {
		return open(GoodsDetailedActivity.class, "typeID", type, "goodsID", id);
	}

	/**
	 * The member plan screen reads "typeId" and "goodsId", and these tests always open it with
	 * type "1".
	 */
	private static GoodsMemberDetailedActivity member(String id) {
		return open(GoodsMemberDetailedActivity.class, "typeId", "1", "goodsId", id);
	}

	/**
	 * Clicks repeat synchronously; with times 0 nothing is clicked.
	 */
	private static void click(Activity activity, int id, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(id).performClick();
		}
	}

	/** The size grid (0), the age grid (1) or the package grid (0), clicked at a position. */
	private static void pick(Activity activity, int grid, int position) {
		// The spec container holds one child per grid, and each child holds a gridViewSpec. The
		// item click passes no view and uses the position as the row id.
		GridView view = (GridView) ((ViewGroup) activity.findViewById(R.id.linearLayoutSpecView)).getChildAt(grid).findViewById(R.id.gridViewSpec);
		view.performItemClick(null, position, position);
	}

	/** Clicks a button of the latest dialog; the dialog hands the click on through the main looper. */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Running the queued messages makes the button's effect, such as a started activity or
		// finish(), visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call removes the intent it returns from the shadow's queue, so a second call gives the
	 * next started intent or null.
	 */
	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertCheckout(Intent intent, String type, String shop, String count) {
		assertEquals(BuyStepActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getStringExtra("type_id"));
		assertEquals(shop, intent.getStringExtra("shop_id"));
		assertEquals(count, intent.getStringExtra("count"));
		// The checkout is always opened with "flas" set to "0" from these screens.
		assertEquals("0", intent.getStringExtra("flas"));
	}

	private static void assertOpens(Class<?> screen, Activity from) {
		assertEquals(screen.getName(), started(from).getComponent().getClassName());
	}

	@Test
	public void showsEachTypeWithItsPricesOrReserveAndCountsPictures() {
		// Each row holds a type, goods id and expected name; rows with five entries also hold the
		// market and sale price text. Type 5 (row "501") has length 5, so it counts as priced.
		String[][] goods = { { "1", "101", "日常保洁" }, { "2", "201", "住家保姆" }, { "3", "301", "金牌月嫂" }, { "4", "403", "宠物医疗" },
				{ "6", "601", "居民搬家" }, { "8", "801", "育婴师培训" }, { "5", "501", "衬衫干洗", "￥ 15元/件", "￥ 12元/件" },
				{ "7", "701", "苹果", "￥ 12元/GK", "￥ 10元/GK" } };
		GoodsDetailedActivity activity = null;
		for (String[] g : goods) {
			activity = detail(g[0], g[1]);
			assertEquals(g[2], text(activity, R.id.textGoodsDetailsName));
			assertEquals("1/2", text(activity, R.id.textGoodsPicNum));
			assertTrue(text(activity, R.id.telText).startsWith("：0851-8555000"));
			assertTrue(text(activity, R.id.CompanyOwnership).startsWith("公司所属：贵阳"));
			// A priced good shows its two prices and the buy button; any other good shows
			// "以实际服务为准" twice and the reserve button instead.
			boolean priced = g.length > 3;
			assertEquals(priced ? g[3] : "以实际服务为准", text(activity, R.id.textGoodsDetailsMarketPrice));
			assertEquals(priced ? g[4] : "以实际服务为准", text(activity, R.id.textGoodsDetailsPrice));
			assertEquals(priced, activity.findViewById(R.id.buttonNowBuy).isShown());
			assertEquals(!priced, activity.findViewById(R.id.dialTelButton).isShown());
		}
		// After the loop, activity is the last row's screen (type 7, goods 701), so these checks
		// apply to that good.
		assertEquals("威宁苹果", text(activity, R.id.textGoodsDetailsSynopsis));
		assertEquals("贵州威宁高原苹果。", text(activity, R.id.goodsIntroduce));
		assertEquals("50", text(activity, R.id.inventoryNum));
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
		// With two pictures, page index 2 is expected to read 1/2 again, so the counter wraps
		// around the picture count.
		assertEquals("1/2", text(activity, R.id.textGoodsPicNum));
	}

	@Test
	public void networkErrorShowsRetryAndErrorInfoCloses() {
		String url = System.getProperty("jiazheng.url");
		JiaZhengApplication application = (JiaZhengApplication) RuntimeEnvironment.getApplication();
		// Port 1 on the local host refuses the connection, so the load fails at once.
		application.url = "http://127.0.0.1:1/app/";
		GoodsDetailedActivity activity = detail("7", "701");
		waitFor(() -> activity.findViewById(R.id.erreoLinear).isShown());
		assertEquals("网络连接出错，请刷新重试", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.SView).isShown());
		// The real url is restored before the retry click, so the retry reaches the backend and
		// fills the screen.
		application.url = url;
		activity.findViewById(R.id.erreoLinear).performClick();
		waitFor(() -> text(activity, R.id.textGoodsDetailsName).equals("苹果"));
		assertFalse(activity.findViewById(R.id.erreoLinear).isShown());

		// Goods id 799 is unknown to the backend: the screen shows a toast and finishes instead of
		// staying empty.
		GoodsDetailedActivity missing = detail("7", "799");
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(missing.isFinishing());
	}

	@Test
	public void petWashGridsAndPetPackagesPriceTheChosenOne() {
		// Pet wash 401 has a size grid and an age grid. Picking size 1 changes the sale price to
		// 50, and then picking age 1 gives market 80 and sale 70.
		GoodsDetailedActivity wash = detail("4", "401");
		assertEquals("选择类型", text(wash, R.id.typeText));
		assertEquals("￥ 30", text(wash, R.id.textGoodsDetailsMarketPrice));
		assertEquals("￥ 25", text(wash, R.id.textGoodsDetailsPrice));
		pick(wash, 0, 1);
		assertEquals("￥ 50", text(wash, R.id.textGoodsDetailsPrice));
		pick(wash, 1, 1);
		assertEquals("￥ 80", text(wash, R.id.textGoodsDetailsMarketPrice));
		assertEquals("￥ 70", text(wash, R.id.textGoodsDetailsPrice));

		// Pet package 402 shows a single package grid, its stock, a price with the 元 suffix and a
		// description that follows the chosen package.
		GoodsDetailedActivity food = detail("4", "402");
		assertEquals("选择套餐", text(food, R.id.typeText));
		assertEquals("5", text(food, R.id.inventoryNum));
		assertEquals("￥ 88元", text(food, R.id.textGoodsDetailsPrice));
		assertEquals("寄养三天，每天遛狗两次。", text(food, R.id.contextTextView));
		pick(food, 0, 1);
		assertEquals("￥ 199元", text(food, R.id.textGoodsDetailsMarketPrice));
		assertEquals("￥ 179元", text(food, R.id.textGoodsDetailsPrice));
		assertEquals("寄养七天，每天遛狗两次。", text(food, R.id.contextTextView));
	}

	@Test
	public void quantityStopsAtZeroAndAtTheStock() {
		GoodsDetailedActivity fruit = detail("7", "701");
		// The count starts at 1, and two minus clicks leave it at 0, not -1.
		click(fruit, R.id.buttonGoodsNumberMinus, 2);
		assertEquals("0", text(fruit, R.id.textGoodsNumberValues));
		click(fruit, R.id.buttonGoodsNumberADD, 49);
		// No toast through count 49: the stock message appears only on reaching the stock of 50.
		assertNull(ShadowToast.getTextOfLatestToast());
		click(fruit, R.id.buttonGoodsNumberADD, 1);
		assertEquals("50", text(fruit, R.id.textGoodsNumberValues));
		assertEquals("没有库存", ShadowToast.getTextOfLatestToast());
		assertFalse(fruit.findViewById(R.id.buttonGoodsNumberADD).isEnabled());

		GoodsDetailedActivity food = detail("4", "402");
		// Stock 5 from a start of 1: four adds reach 5 and disable the add button.
		click(food, R.id.buttonGoodsNumberADD, 4);
		assertEquals("5", text(food, R.id.textGoodsNumberValues));
		assertFalse(food.findViewById(R.id.buttonGoodsNumberADD).isEnabled());

		// a package good whose stock is not set
		GoodsDetailedActivity unset = detail("4", "405");
		// With no stock set, one add is not refused and the count reads 1.
		click(unset, R.id.buttonGoodsNumberADD, 1);
		assertEquals("1", text(unset, R.id.textGoodsNumberValues));
	}

	@Test
	public void aPetWashOpenedWithItsPackagePreselectsItsSizeAndAge() {
		// The "package_id" extra of 15 selects the same size and age as picking age 1 by hand, as
		// shown later in buyNowRefusesZeroAndAnUnpricedPetWash, so the price reads 35 without any
		// click.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailedActivity.class).putExtra("typeID", "4")
				.putExtra("goodsID", "404").putExtra("package_id", "15");
		GoodsDetailedActivity wash = Robolectric.buildActivity(GoodsDetailedActivity.class, intent).setup().get();
		waitFor(() -> wash.findViewById(R.id.framebyLayout).getVisibility() == View.GONE);
		assertEquals("￥ 35", text(wash, R.id.textGoodsDetailsPrice));
	}

	@Test
	public void detailScreensKeepOneRequestQueueAndStopItWhenClosed() {
		// One intent carries the extras of both detail screens, because each screen reads only its
		// own keys.
		Intent intent = new Intent().putExtra("typeID", "7").putExtra("goodsID", "701").putExtra("typeId", "1").putExtra("goodsId", "121");
		keepsOneRequestQueue(Robolectric.buildActivity(GoodsDetailedActivity.class, intent));
		keepsOneRequestQueue(Robolectric.buildActivity(GoodsMemberDetailedActivity.class, intent));
		// The checkout screen is built only after logIn; the putExtra calls below add its own keys
		// to the same intent.
		logIn("13800138000", "123456");
		keepsOneRequestQueue(Robolectric.buildActivity(BuyStepActivity.class, intent.putExtra("type_id", "7").putExtra("shop_id", "701")
				.putExtra("count", "1").putExtra("flas", "0").putExtra("package_id", "")));
	}

	@Test
	public void addToCartThenGoToTheCartTabOfTheRunningMainActivity() throws Exception {
		GoodsDetailedActivity activity = detail("7", "702");
		click(activity, R.id.buttonAddShopCart, 1);
		// Without a login, add to cart opens the login screen instead.
		assertOpens(LoainActivity.class, activity);

		logIn("13900139000", "123456");
		// A MainActivity is built before the dialog is answered, so the later intent has a running
		// instance to reach.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The count goes from 1 to 2 before this add to cart.
		click(activity, R.id.buttonGoodsNumberADD, 1);
		click(activity, R.id.buttonAddShopCart, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// Clearing the latest dialog lets the wait below see the new dialog instead of the one
		// already dismissed.
		ShadowAlertDialog.reset();
		click(activity, R.id.buttonAddShopCart, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		Intent intent = started(activity);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		ActivityInfo info = activity.getPackageManager().getActivityInfo(new ComponentName(activity, MainActivity.class), 0);
		// MainActivity is declared singleTask in the manifest, so the CLEAR_TOP intent is
		// delivered to the running instance; newIntent on the controller does the same here.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		main.newIntent(intent);
		assertEquals(0xffb96400, ((TextView) main.get().findViewById(R.id.two_text)).getCurrentTextColor());
		waitFor(() -> text(main.get(), R.id.textCartGoodsAllPrice).equals("32.00"));
	}

	@Test
	public void buyNowAndReserveOpenTheCheckout() {
		GoodsDetailedActivity fruit = detail("7", "701");
		click(fruit, R.id.buttonNowBuy, 1);
		assertOpens(LoainActivity.class, fruit);
		GoodsDetailedActivity clean = detail("1", "101");
		click(clean, R.id.dialTelButton, 1);
		assertOpens(LoainActivity.class, clean);

		logIn("13800138000", "123456");
		// The count goes from 1 to 2, so the checkout gets count "2". The reserve button below
		// sends count "0".
		click(fruit, R.id.buttonGoodsNumberADD, 1);
		click(fruit, R.id.buttonNowBuy, 1);
		assertCheckout(started(fruit), "7", "701", "2");
		click(clean, R.id.dialTelButton, 1);
		assertCheckout(started(clean), "1", "101", "0");
		GoodsDetailedActivity wash = detail("4", "401");
		// Size position 1 of pet wash 401 maps to package 13 with count 1.
		pick(wash, 0, 1);
		click(wash, R.id.buttonNowBuy, 1);
		Intent intent = started(wash);
		assertCheckout(intent, "4", "401", "1");
		assertEquals("13", intent.getStringExtra("package_id"));
	}

	@Test
	public void buyNowRefusesZeroAndAnUnpricedPetWash() {
		logIn("13800138000", "123456");
		GoodsDetailedActivity fruit = detail("7", "701");
		// One minus click from 1 gives 0, which buy now refuses, and no screen is started.
		click(fruit, R.id.buttonGoodsNumberMinus, 1);
		click(fruit, R.id.buttonNowBuy, 1);
		assertEquals("购买数量不能为零", ShadowToast.getTextOfLatestToast());
		assertNull(started(fruit));

		// Pet wash 404's default choice has no price, so the market price line shows the no-price
		// message and buying is refused until age 1 is picked.
		GoodsDetailedActivity wash = detail("4", "404");
		assertEquals("公司没有设置价格,请打公司服务电话", text(wash, R.id.textGoodsDetailsMarketPrice));
		click(wash, R.id.buttonNowBuy, 1);
		assertEquals("商家未设置价格无法购买", ShadowToast.getTextOfLatestToast());
		assertNull(started(wash));
		pick(wash, 1, 1);
		assertEquals("￥ 35", text(wash, R.id.textGoodsDetailsPrice));
		click(wash, R.id.buttonNowBuy, 1);
		assertEquals("15", started(wash).getStringExtra("package_id"));
	}

	@Test
	public void callShowsThePhoneDialogThenCallsOrSaysNoPhone() {
		GoodsDetailedActivity activity = detail("1", "101");
		click(activity, R.id.phone_Image, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打服务电话：", shadowOf(dialog).getTitle().toString());
		// The dialog shows the number in its payResultText view, and the positive button dials
		// that same number with ACTION_CALL.
		assertEquals("0851-85550001", ((TextView) dialog.findViewById(R.id.payResultText)).getText().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent call = started(activity);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0851-85550001", call.getDataString());

		// Goods 123 has no service phone: the phone icon shows a toast and no dialog.
		GoodsDetailedActivity noPhone = detail("1", "123");
		click(noPhone, R.id.phone_Image, 1);
		assertEquals("商家未设置服务电话", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberPlanShowsItsThreePricesCallsAndReserves() {
		// The member plan shows three prices, and its company line starts with "所属：" rather than
		// "公司所属：".
		GoodsMemberDetailedActivity activity = member("121");
		assertEquals("家庭保洁会员", text(activity, R.id.textGoodsDetailsName));
		assertEquals("60", text(activity, R.id.commonMember));
		assertEquals("200", text(activity, R.id.member));
		assertEquals("720", text(activity, R.id.memberPrice));
		assertEquals("所属：贵阳安家家政服务有限公司", text(activity, R.id.CompanyOwnership));
		assertEquals("1/2", text(activity, R.id.textGoodsPicNum));
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
		assertEquals("1/2", text(activity, R.id.textGoodsPicNum));

		click(activity, R.id.phone_Image, 1);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("tel:0851-85550001", started(activity).getDataString());
		// Reserve before login opens the login screen; after logIn it opens the checkout with type
		// "1", the plan id and count "0".
		click(activity, R.id.dialTelButton, 1);
		assertOpens(LoainActivity.class, activity);
		logIn("13800138000", "123456");
		click(activity, R.id.dialTelButton, 1);
		assertCheckout(started(activity), "1", "121", "0");
	}

	@Test
	public void memberPlanWithThreePicturesCyclesThemAndHasNoPhone() {
		GoodsMemberDetailedActivity activity = member("123");
		assertEquals("1/3", text(activity, R.id.textGoodsPicNum));
		// the pictures turn by themselves, and the counter wraps after the last one
		for (String expected : new String[] { "2/3", "3/3", "1/3" }) {
			// The loop advances the main looper clock in 500 ms steps, up to 40 steps (20 s) per
			// expected value, and stops as soon as the counter matches.
			for (int i = 0; i < 40 && !expected.equals(text(activity, R.id.textGoodsPicNum)); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
			assertEquals(expected, text(activity, R.id.textGoodsPicNum));
		}
		click(activity, R.id.phone_Image, 1);
		assertEquals("商家未设置服务电话", ShadowToast.getTextOfLatestToast());
	}
}
