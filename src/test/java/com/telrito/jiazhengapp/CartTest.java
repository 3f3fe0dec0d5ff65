/*
 * Exercises the cart tab and the order page against the seeded backend. startMain logs an account
 * in through the login screen before building MainActivity, so the tabs start logged in. Helpers
 * treat a fragment as present only once it is resumed, and treat a reply as handled once the
 * loading panel framebyLayout is GONE, so waits keep polling until then. Orders are finished by
 * passing the order page's next intent to the running MainActivity with newIntent, which then
 * shows the orders tab.
 */
package com.telrito.jiazhengapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistView.XListView;
import com.telrito.jiazhengapp.other.activity.BuyStepActivity;
import com.telrito.jiazhengapp.other.activity.GoodsDetailedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Cart tab (ShoppingFragment) and the order page (BuyStepActivity). VIP 13800138000: 500 points, cart row 1001 = 701 (member price 10) x2. */
public class CartTest extends BackendTest {
	private static final String VIP = "13800138000";
	/**
	 * Kept so placeOrder can hand the order page's intent to the running MainActivity.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	private JiaZhengApplication startMain(String phone) {
		// The session must exist before MainActivity is built so its tabs start logged in.
		JiaZhengApplication app = logIn(phone, "123456");
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		return app;
	}

	private View tab(String tag) {
		Fragment f = main.getFragmentManager().findFragmentByTag(tag);
		// A fragment still being added, or already paused, counts as absent, so waits keep polling
		// until its view is live.
		return f == null || !f.isResumed() ? null : f.getView();
	}

	/** Clicks the cart tab and waits until the cart's reply is shown. */
	private View openCart() {
		main.findViewById(R.id.two_layout).performClick();
		return loaded();
	}

	private View loaded() {
		// The panel turns GONE for every kind of reply, whether a filled list, the empty view or
		// the error view.
		waitFor(() -> tab("twoFragment") != null && tab("twoFragment").findViewById(R.id.framebyLayout).getVisibility() == View.GONE);
		return tab("twoFragment");
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static View row(View root, int id) {
		ListView list = (ListView) root.findViewById(id);
		// Rows are laid out after the adapter fills, so the first child is waited for, not read at
		// once.
		waitFor(() -> list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	private static void idle() {
		// Runs pending main-looper tasks without moving the clock, for example the row redraw
		// queued after select-all.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tick(View cart) {
		ListView list = (ListView) cart.findViewById(R.id.shoppingList);
		// An item click on the first row toggles its tick: one call unticks a ticked row, and the
		// next ticks it again.
		list.performItemClick(list.getChildAt(0), 0, 0);
	}

	private static BuyStepActivity orderPage(Intent intent) {
		BuyStepActivity page = Robolectric.buildActivity(BuyStepActivity.class, intent).setup().get();
		waitFor(() -> page.findViewById(R.id.framebyLayout).getVisibility() == View.GONE);
		return page;
	}

	private static void consignee(BuyStepActivity page, String name, String tel, String addr) {
		((EditText) page.findViewById(R.id.consigneeUserName)).setText(name);
		((EditText) page.findViewById(R.id.consigneeTel)).setText(tel);
		((EditText) page.findViewById(R.id.consigneeAddress)).setText(addr);
		// Submits whatever was typed, so each validation toast can be read right after.
		page.findViewById(R.id.buttonSendBuyStep).performClick();
	}

	/** Submits a valid consignee, then hands the page's "orders" intent to the running MainActivity. */
	private View placeOrder(BuyStepActivity page) {
		consignee(page, "张三", "13812345678", "贵阳市南明区");
		// A valid order finishes the page, and its next intent must carry flag 2 before it is
		// handed to MainActivity.
		waitFor(() -> page.isFinishing());
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals("2", back.getStringExtra("flag"));
		mainController.newIntent(back);
		waitFor(() -> tab("fourFragment") != null && ((ListView) tab("fourFragment").findViewById(R.id.listViewOrder)).getCount() > 1);
		return row(tab("fourFragment"), R.id.listViewOrder);
	}

	@Test
	public void cartShowsRowsWithMemberPriceTotalAndPoints() {
		startMain(VIP);
		View cart = openCart();
		assertTrue(shown(cart, R.id.linearLayoutCartList));
		View row = row(cart, R.id.shoppingList);
		assertEquals("名称：苹果", text(row, R.id.textCartStoreName));
		assertEquals("威宁苹果", text(row, R.id.textCartGoodsName));
		assertEquals("单价：10元/件", text(row, R.id.textCartGoodsPrice));
		assertEquals("2", text(row, R.id.textCartNumber));
		// One ticked row at 10 times 2 gives 20.00, and the points shown are the account's 500.
		assertEquals("20.00", text(cart, R.id.textCartGoodsAllPrice));
		assertEquals("500", text(cart, R.id.integralText));
	}

	@Test
	public void emptyCartOffersAStrollHome() {
		// The normal account has no cart rows, so the cart shows its empty view, and its button
		// switches MainActivity to home.
		startMain("13900139000");
		View cart = openCart();
		assertEquals("购物车还是空的，去逛逛吧", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(cart, R.id.nothingLayout));
		assertEquals("快点去逛逛吧", text(cart, R.id.logingText));
		assertEquals("去逛逛", text(cart, R.id.strollButton));
		cart.findViewById(R.id.strollButton).performClick();
		waitFor(() -> tab("homeFragment") != null);
		assertEquals(0xffb96400, ((TextView) main.findViewById(R.id.home_text)).getCurrentTextColor());
	}

	@Test
	public void loggedOutCartAsksToLogIn() {
		JiaZhengApplication app = startMain(VIP);
		// log out from the "我的" tab; the running MainActivity still shows its tabs
		main.findViewById(R.id.three_layout).performClick();
		waitFor(() -> tab("threeFragment") != null);
		tab("threeFragment").findViewById(R.id.backLogin).performClick();
		// Logout has finished once the application's user key is empty.
		waitFor(() -> "".equals(app.getUser_key()));
		// Takes the login screen that logout started off the queue, so the later check sees only
		// what the cart button opens.
		shadowOf(main).getNextStartedActivity();
		View cart = openCart();
		assertEquals("你未登陆", text(cart, R.id.logingText));
		assertEquals("请先登陆", text(cart, R.id.strollButton));
		cart.findViewById(R.id.strollButton).performClick();
		assertEquals(LoainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void networkErrorShowsRetryViewThatReloads() throws Exception {
		startMain(VIP);
		int port = backend.getPort();
		// With the backend down, the cart request fails and the retry view appears. The same port
		// is used again, so the app's address stays valid.
		backend.stop();
		View cart = openCart();
		assertEquals("网络连接出错，请刷新重试", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(cart, R.id.erreoLinear));
		backend = Backend.start(port);
		logIn(VIP, "123456"); // a restarted backend has forgotten the session
		// Tapping the error view reloads, and with a fresh session the seeded row returns at
		// 20.00.
		cart.findViewById(R.id.erreoLinear).performClick();
		loaded();
		assertTrue(shown(cart, R.id.linearLayoutCartList));
		assertEquals("20.00", text(cart, R.id.textCartGoodsAllPrice));
	}

	@Test
	public void pullDownReloadsTheCart() {
		startMain(VIP);
		View cart = openCart();
		// Adding one raises the shown count to 3 and the total to 30.00, but the reload below
		// still finds 2 on the backend.
		row(cart, R.id.shoppingList).findViewById(R.id.buttonGoodsNumberADD).performClick();
		assertEquals("30.00", text(cart, R.id.textCartGoodsAllPrice));
		View list = cart.findViewById(R.id.shoppingList);
		long t = SystemClock.uptimeMillis();
		// The drag must pass XListView's pull threshold, converted from dp to pixels; the extra 10
		// dp keeps it past the threshold on any density.
		float pull = (XListView.PULL_THRESHOLD_DP + 10) * list.getResources().getDisplayMetrics().density;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 5 + pull, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 5 + pull, 0));
		// The loading panel shows at once, and the reload brings back the stored count of 2, so
		// the total returns to 20.00.
		assertTrue(shown(cart, R.id.framebyLayout));
		loaded();
		assertEquals("20.00", text(cart, R.id.textCartGoodsAllPrice));
		assertEquals("2", text(row(cart, R.id.shoppingList), R.id.textCartNumber));
	}

	@Test
	public void tickingRowsSelectAllAndCountsMoveTheTotal() {
		startMain(VIP);
		View cart = openCart();
		View row = row(cart, R.id.shoppingList);
		// Unticking the only row drops the total to 0.00. Count changes on an unticked row keep it
		// there, and ticking it again prices the current count, 3 x 10 = 30.00.
		tick(cart);
		assertEquals("0.00", text(cart, R.id.textCartGoodsAllPrice));
		row.findViewById(R.id.buttonGoodsNumberADD).performClick();
		assertEquals("3", text(row, R.id.textCartNumber));
		assertEquals("0.00", text(cart, R.id.textCartGoodsAllPrice));
		tick(cart);
		assertEquals("30.00", text(cart, R.id.textCartGoodsAllPrice));
		row.findViewById(R.id.buttonGoodsNumberMinus).performClick();
		assertEquals("20.00", text(cart, R.id.textCartGoodsAllPrice));
		View all = cart.findViewById(R.id.selectallBox);
		// Every row is ticked at this point, so select-all clears all ticks and the total.
		all.performClick();
		assertEquals("0.00", text(cart, R.id.textCartGoodsAllPrice));
		idle(); // the rows redraw unticked
		tick(cart);
		assertEquals("20.00", text(cart, R.id.textCartGoodsAllPrice));
		row.findViewById(R.id.buttonGoodsNumberADD).performClick();
		assertEquals("30.00", text(cart, R.id.textCartGoodsAllPrice));
		// ticking all goes back to the cart's own counts
		all.performClick();
		assertEquals("20.00", text(cart, R.id.textCartGoodsAllPrice));
		idle();
		// After the redraw the row shows the cart's own count of 2 again, not the 3 set before.
		assertEquals("2", text(row, R.id.textCartNumber));
	}

	@Test
	public void aRowTickedByTapChecksOutTheCountItShows() {
		startMain(VIP);
		View cart = openCart();
		// After clearing all ticks, the count is raised to 3 and the row ticked, so checkout must
		// send that shown count as 1001|3.
		cart.findViewById(R.id.selectallBox).performClick();
		idle();
		row(cart, R.id.shoppingList).findViewById(R.id.buttonGoodsNumberADD).performClick();
		tick(cart);
		cart.findViewById(R.id.buttonSendCart).performClick();
		assertEquals("1001|3", shadowOf(main).getNextStartedActivity().getStringExtra("shop_id"));
	}

	@Test
	public void deletingARowAsksThenReloads() {
		startMain(VIP);
		View cart = openCart();
		row(cart, R.id.shoppingList).findViewById(R.id.imageCartDetele).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("你确定要删除吗？？？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shown(cart, R.id.nothingLayout));
		// showedToast checks every toast shown, since the empty-cart toast can follow the delete
		// toast.
		assertTrue(ShadowToast.showedToast("已从购物车删除"));
		assertEquals("快点去逛逛吧", text(cart, R.id.logingText));
	}

	@Test
	public void aTickedRowsCountMovesTheTotalAfterAnotherRowWasUnticked() throws Exception {
		JiaZhengApplication app = startMain(VIP);
		// Adds good 702 with a count of 1 straight through the backend. Both rows are ticked, and
		// 26.00 less the first row's 20.00 means this row costs 6.
		post("shop_car.php", "type_id=7&shop_id=702&count=1&user_key=" + app.getUser_key());
		View cart = openCart();
		ListView list = (ListView) cart.findViewById(R.id.shoppingList);
		waitFor(() -> list.getChildCount() > 1);
		assertEquals("26.00", text(cart, R.id.textCartGoodsAllPrice));
		tick(cart);
		// Unticking the first row leaves only the second at 6.00. Its count of 2 gives 12.00, and
		// checkout sends just that row with |2.
		assertEquals("6.00", text(cart, R.id.textCartGoodsAllPrice));
		list.getChildAt(1).findViewById(R.id.buttonGoodsNumberADD).performClick();
		assertEquals("12.00", text(cart, R.id.textCartGoodsAllPrice));
		cart.findViewById(R.id.buttonSendCart).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("shop_id").endsWith("|2"));
	}

	@Test
	public void checkoutSendsTheChosenRowsOrRefusesNone() {
		startMain(VIP);
		View cart = openCart();
		cart.findViewById(R.id.buttonSendCart).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BuyStepActivity.class.getName(), intent.getComponent().getClassName());
		// Every row starts ticked, so checkout sends each as id|count; flas is 1, as in the cart
		// order test below.
		assertEquals("1001|2", intent.getStringExtra("shop_id"));
		assertEquals("1", intent.getStringExtra("flas"));
		tick(cart);
		cart.findViewById(R.id.buttonSendCart).performClick();
		assertEquals("你没有选择购物车内的商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyNowOrderWithPointsPlacesTheOrder() {
		JiaZhengApplication app = startMain(VIP);
		// Opens good 701 of type 7 directly, then buys one from its detail page.
		Intent detail = new Intent().putExtra("typeID", "7").putExtra("goodsID", "701");
		GoodsDetailedActivity goods = Robolectric.buildActivity(GoodsDetailedActivity.class, detail).setup().get();
		waitFor(() -> text(goods, R.id.textGoodsDetailsName).length() > 0);
		goods.findViewById(R.id.buttonNowBuy).performClick();
		BuyStepActivity page = orderPage(shadowOf(goods).getNextStartedActivity());
		assertEquals("苹果", text(page.findViewById(R.id.singleLayout), R.id.textGoodsName));
		assertEquals("10", text(page.findViewById(R.id.singleLayout), R.id.textGoodsPrice));
		assertEquals("1", text(page.findViewById(R.id.singleLayout), R.id.textGoodsNUM));
		assertEquals("500", text(page, R.id.userNameIntegral));
		assertEquals("￥10.00", text(page, R.id.textviewAllPrice));
		EditText points = (EditText) page.findViewById(R.id.userNameIntegralImport);
		points.setText("600");
		// 600 points exceed the balance of 500, so the field is cleared with a toast as soon as
		// the text changes.
		assertEquals("你的积分不够,请输入正确的积分", ShadowToast.getTextOfLatestToast());
		assertEquals("", points.getText().toString());
		points.setText("100");
		// 100 points redeem 1.00, so 10.00 becomes 9.0; once points apply, the total shows one
		// decimal.
		assertEquals("￥1.00", text(page, R.id.userNameRedeemIntegral));
		assertEquals("￥9.0", text(page, R.id.textviewAllPrice));
		// Each submit leaves exactly one consignee field empty or malformed, and each is refused
		// on the page with its own toast.
		consignee(page, "", "13812345678", "贵阳");
		assertEquals("收货人姓名不能为空", ShadowToast.getTextOfLatestToast());
		consignee(page, "张三", "", "贵阳");
		assertEquals("收货人电话不能为空", ShadowToast.getTextOfLatestToast());
		consignee(page, "张三", "1234", "贵阳");
		assertEquals("收货人电话格式不正确", ShadowToast.getTextOfLatestToast());
		consignee(page, "张三", "13812345678", "");
		assertEquals("收货人地址不能为空", ShadowToast.getTextOfLatestToast());
		View order = placeOrder(page);
		assertEquals("等待买家付款", text(order, R.id.textOrderSuccess));
		// The order spends the 100 points, leaving 400 on the session.
		assertEquals("400", app.getIntegral());
	}

	@Test
	public void cartRowsOrderPaidOnDelivery() {
		startMain(VIP);
		Intent intent = new Intent(main, BuyStepActivity.class).putExtra("shop_id", "1001|2").putExtra("flas", "1");
		BuyStepActivity page = orderPage(intent);
		// A cart order lists its rows in myListView rather than the single-good layout.
		View row = row(page.getWindow().getDecorView(), R.id.myListView);
		assertEquals("威宁苹果", text(row, R.id.textGoodsType));
		assertEquals("10", text(row, R.id.textGoodsPrice));
		assertEquals("2", text(row, R.id.textGoodsNUM));
		assertEquals("￥20.00", text(page, R.id.textviewAllPrice));
		((EditText) page.findViewById(R.id.userNameIntegralImport)).setText("100");
		assertEquals("￥1.00", text(page, R.id.userNameRedeemIntegral));
		// 20.00 less 1.00 of points gives 19.0.
		assertEquals("￥19.0", text(page, R.id.textviewAllPrice));
		page.findViewById(R.id.radioButtonISOffPay).performClick();
		assertEquals("货到付款", text(placeOrder(page), R.id.textOrderSuccess));
		// Placing the cart order empties the cart.
		assertTrue(shown(openCart(), R.id.nothingLayout));
	}

	@Test
	public void orderPageChecksPointsAgainstTotalAndBalanceAndShowsBackendErrors() {
		startMain(VIP);
		// Good 708 is bought directly with flas 0 and an empty package_id.
		Intent intent = new Intent(main, BuyStepActivity.class).putExtra("type_id", "7").putExtra("shop_id", "708")
				.putExtra("count", "1").putExtra("flas", "0").putExtra("package_id", "");
		// points typed before the page has its order
		BuyStepActivity loading = Robolectric.buildActivity(BuyStepActivity.class, intent).setup().get();
		((EditText) loading.findViewById(R.id.userNameIntegralImport)).setText("100");
		// The page that got points early is never waited on; the checks below use a second page
		// built from the same intent.
		BuyStepActivity page = orderPage(intent);
		((EditText) page.findViewById(R.id.userNameIntegralImport)).setText("500");
		// 500 points are worth 5.00. The total drops to 3.0, so the order came to 8.00 before
		// points, and the warning does not clear the field.
		assertEquals("积分兑换已超过总价，请减少积分兑换，以免消费积分", ShadowToast.getTextOfLatestToast());
		assertEquals("￥5.00", text(page, R.id.userNameRedeemIntegral));
		assertEquals("￥3.0", text(page, R.id.textviewAllPrice));
		// the whole balance may be spent
		consignee(page, "张三", "13812345678", "贵阳");
		waitFor(page::isFinishing);
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		// a package good without its package: the backend's error_info closes the page
		intent.putExtra("type_id", "4").putExtra("shop_id", "402");
		BuyStepActivity refused = orderPage(intent);
		assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());
	}
}
