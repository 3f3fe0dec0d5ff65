/*
 * Tests the orders tab of MainActivity against the test backend. Each test logs in (or not), opens
 * the tab, acts on the rows through clicks, alert dialogs and touch drags, then waits for what the
 * rows, toasts and dialogs show. Helpers find the orders fragment by its tag, read rows as
 * laid-out children of its ListView, and flatten visible text into one string joined by bars. The
 * PaidPayTask shadow is enabled only on the test that names it; it replaces the pay call and keeps
 * the order info it was given.
 */
package com.telrito.jiazhengapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** 我的订单：列表、取消、删除、支付（屏幕够高，所有订单行都在屏上） */
@Config(qualifiers = "h5000dp")
public class OrdersTest extends BackendTest {

	/** 支付宝替身答"已支付"（9000），记下最后的订单信息 */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * Static so the test can read it without a shadow instance; it holds the order info of the
		 * latest pay call.
		 */
		static String orderInfo;

		@Implementation
		protected String pay(String orderInfo, boolean isShowPayLoading) {
			PaidPayTask.orderInfo = orderInfo;
			return "resultStatus={9000};memo={};result={}";
		}
	}

	/**
	 * Set by openOrders or logIn; tests then use its user key to post to the backend directly.
	 */
	private JiaZhengApplication application;

	@Test
	public void listsEachOrderWithItsGoods() {
		MainActivity main = openOrders("13800138000");
		waitFor(() -> rows(main) == 5);
		// Each total is the sum of price times count, e.g. 6 x 3 + 35 x 1 = 53, shown as ￥53.00.
		// The cash-on-delivery row shows no amount, and a shown but empty text view there gives
		// the empty entry between two bars.
		assertEquals("订单时间：2015-05-05 10:00:00|等待买家付款|订单编号：201505050001|香蕉|海南香蕉|￥|6|x|3|未送到|宠物洗护|宠物洗澡美容"
				+ "|类型：小型犬,1岁以上|￥|35|x|1|未送洗|合计：|￥53.00|取消订单|订单支付|删除|", shown(row(main, 0)));
		assertEquals("订单时间：2015-05-04 10:00:00|货到付款|订单编号：201505040001|日常保洁|两小时日常保洁|￥|0|x|0|未服务||合计：|取消订单"
				+ "|请服务结束后，提交付款|", shown(row(main, 1)));
		assertEquals("订单时间：2015-05-03 10:00:00|买家已付款|订单编号：201505030001|宠物寄养|宠物寄养套餐|套餐：三天套餐|￥|88|x|1|未送洗"
				+ "|合计：|￥88.00|", shown(row(main, 2)));
		assertEquals("订单时间：2015-05-02 10:00:00|买家已取消|订单编号：201505020001|橙子|赣南脐橙|￥|8|x|1|未送到|合计：|￥8.00|删除|",
				shown(row(main, 3)));
		assertEquals("订单时间：2015-05-01 10:00:00|交易成功|订单编号：201505010001|衬衫干洗|衬衫干洗|￥|12|x|2|已归还|合计：|￥24.00|删除|",
				shown(row(main, 4)));
	}

	@Test
	public void noOrdersShowsTheTextAndStrollGoesHome() {
		// This account has no orders, so the list stays hidden and the empty layout shows instead.
		MainActivity main = openOrders("13900139000");
		waitFor(() -> page(main) != null && page(main).findViewById(R.id.wuDataLayout).isShown());
		assertEquals("你还没有订单，去逛逛吧", ShadowToast.getTextOfLatestToast());
		assertFalse(page(main).findViewById(R.id.listViewOrder).isShown());
		assertEquals("随便逛逛|", shown(page(main).findViewById(R.id.wuDataLayout)));
		page(main).findViewById(R.id.strollButton).performClick();
		// The stroll button switches to the home tab, found by its fragment tag, and the home
		// label takes the same colour as on start.
		waitFor(() -> main.getFragmentManager().findFragmentByTag("homeFragment") != null);
		assertEquals(0xffb96400, ((TextView) main.findViewById(R.id.home_text)).getCurrentTextColor());
	}

	@Test
	public void loggedOutAsksToLogIn() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// With no login, tapping the orders tab starts the login screen instead of adding the
		// orders fragment.
		main.findViewById(R.id.four_layout).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoainActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("MyIndent", login.getStringExtra("flatFragment"));
		assertTrue(page(main) == null);
		// 下单后回到订单页（flag 2）时未登陆
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("flag", "2"));
		// Flag 2 adds the orders page even without a login, showing its not-logged-in text; its
		// stroll button then leads to login.
		waitFor(() -> page(main) != null);
		assertEquals("我的订单|你未登陆|请先登陆|", shown(page(main)));
		page(main).findViewById(R.id.strollButton).performClick();
		assertEquals(LoainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void networkErrorShowsRetryViewThatReloads() {
		application = logIn("13800138000", "123456");
		String url = application.getURLport();
		// Port 1 on the loopback address refuses the connection, so the first load fails; the live
		// address is kept so it can be restored before the retry tap.
		application.url = "http://127.0.0.1:1/app/";
		MainActivity main = open();
		waitFor(() -> page(main) != null && page(main).findViewById(R.id.erreoLinear).isShown());
		assertEquals("网络连接出错，请刷新重试", ShadowToast.getTextOfLatestToast());
		assertEquals("我的订单|网络出错，点击重试|", shown(page(main)));
		application.url = url;
		page(main).findViewById(R.id.erreoLinear).performClick();
		waitFor(() -> rows(main) == 5);
		assertFalse(page(main).findViewById(R.id.erreoLinear).isShown());
	}

	@Test
	public void pullToRefreshAndLoadMore() throws Exception {
		application = logIn("13800138000", "123456");
		// Six more orders make eleven, one more than the first page shows.
		for (int i = 0; i < 6; i++) {
			post("create_order.php", "type_id=7&shop_id=702&count=1&pay_method=1&name=a&tel=1&addr=b&user_key=" + application.getUser_key());
		}
		MainActivity main = open();
		waitFor(() -> rows(main) == 10);
		// A negative dp drags upward and loads the next page; the oldest order then sits at index
		// 10.
		pull(main, -100);
		waitFor(() -> rows(main) == 11);
		assertEquals("订单编号：201505010001", text(row(main, 10), R.id.textOrderSN));
		// 刷新从第一页重新开始
		pull(main, 100);
		waitFor(() -> rows(main) == 10);
		// After the refresh the six new orders fill rows 0 to 5, so the newest seeded order is at
		// row 6.
		assertEquals("订单编号：201505050001", text(row(main, 6), R.id.textOrderSN));
		// 删除一个订单后也从第一页重新加载
		pull(main, -100);
		waitFor(() -> rows(main) == 11);
		// Deleting the oldest of eleven leaves ten, and the reload from page one keeps the same
		// order.
		confirm(row(main, 10).findViewById(R.id.imageCartDetele));
		waitFor(() -> rows(main) == 10);
		assertEquals("订单编号：201505050001", text(row(main, 6), R.id.textOrderSN));
	}

	@Test
	public void cancelInStates0And5ThroughConfirmDialog() {
		MainActivity main = openOrders("13800138000");
		waitFor(() -> rows(main) == 5);
		row(main, 1).findViewById(R.id.textOrderOperation).performClick();
		assertEquals("你确定要取消此订单吗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Declining leaves the row in its cash-on-delivery state.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("货到付款", text(row(main, 1), R.id.textOrderSuccess));
		confirm(row(main, 1).findViewById(R.id.textOrderOperation));
		waitFor(() -> "买家已取消".equals(state(main, 1)));
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		confirm(row(main, 0).findViewById(R.id.textOrderOperation));
		waitFor(() -> "买家已取消".equals(state(main, 0)));
		// Cancelling changes the state text but keeps the row in the list.
		assertEquals(5, rows(main));
	}

	@Test
	public void deleteInStates0And2And4ThroughConfirmDialog() throws Exception {
		MainActivity main = openOrders("13800138000");
		waitFor(() -> rows(main) == 5);
		row(main, 4).findViewById(R.id.imageCartDetele).performClick();
		assertEquals("你确定要删除此订单吗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> rows(main) == 4);
		assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
		confirm(row(main, 0).findViewById(R.id.imageCartDetele));
		waitFor(() -> rows(main) == 3);
		// After two deletions the old rows 1 to 3 sit at 0 to 2, so index 2 is the cancelled
		// order, which leaves the two orders checked below.
		confirm(row(main, 2).findViewById(R.id.imageCartDetele));
		waitFor(() -> rows(main) == 2);
		assertEquals("订单编号：201505040001|订单编号：201505030001", text(row(main, 0), R.id.textOrderSN) + "|" + text(row(main, 1), R.id.textOrderSN));
	}

	@Test
	public void deletingAnOrderGoneFromTheBackendShowsItsError() throws Exception {
		MainActivity main = openOrders("13800138000");
		waitFor(() -> rows(main) == 5);
		// Removes the oldest order on the backend while the list still shows it, so the row's
		// delete gets the backend's error.
		post("del_order.php", "order_number=201505010001&user_key=" + application.getUser_key());
		confirm(row(main, 4).findViewById(R.id.imageCartDetele));
		waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A failed delete leaves the list as it was.
		assertEquals(5, rows(main));
	}

	@Test
	public void payInState0UnpaidAnswerFails() {
		MainActivity main = openOrders("13800138000");
		waitFor(() -> rows(main) == 5);
		row(main, 0).findViewById(R.id.buttonFuKuan2).performClick();
		// No points are used here, so the amount due is the order total of 53.00.
		assertEquals("本次应付金额\n53.00元|本次使用积分：0,本次积分抵用：0.00", payDialog());
		click(DialogInterface.BUTTON_POSITIVE);
		// Without the PaidPayTask shadow the pay call does not answer with the paid status, and
		// the result dialog reports failure.
		waitFor(() -> payDialog().startsWith("支付失败！|"));
	}

	@Test
	@Config(shadows = PaidPayTask.class)
	public void paidAnswerMarksTheOrderPaid() {
		MainActivity main = openOrders("13800138000");
		waitFor(() -> rows(main) == 5);
		// 货到付款：先输入服务总价
		row(main, 1).findViewById(R.id.buttonFuKuan2).performClick();
		// Cash on delivery needs a total first; an empty field and a lone dot both give the same
		// toast.
		assertEquals("总价不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) row(main, 1).findViewById(R.id.userNameIntegralImport)).setText(".");
		row(main, 1).findViewById(R.id.buttonFuKuan2).performClick();
		assertEquals("总价不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) row(main, 1).findViewById(R.id.userNameIntegralImport)).setText("80");
		row(main, 1).findViewById(R.id.buttonFuKuan2).performClick();
		// 100 points are used, worth 1.00, so 80 - 1 = 79.00 is due, followed by the reminder line
		// for cash on delivery.
		assertEquals("本次应付金额\n79.00元|本次使用积分：100,本次积分抵用：1.00\n请确认服务已结束，再提交付款！", payDialog());
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> payDialog().startsWith("支付成功|"));
		// Closes the result dialog, so the next latest dialog is the new one.
		click(DialogInterface.BUTTON_POSITIVE);
		confirmPay(main, 0);
		waitFor(() -> payDialog().startsWith("支付成功|"));
		// The subject and body name the goods of order 0, here its two items.
		assertTrue(PaidPayTask.orderInfo.contains("&subject=\"香蕉,宠物洗护等2种商品\"&body=\"香蕉,宠物洗护等2种商品\""));
		// 列表未重新加载时再付一次：后台拒绝
		click(DialogInterface.BUTTON_POSITIVE);
		confirmPay(main, 0);
		waitFor(() -> payDialog().startsWith("支付正在确认中...|"));
		// A refresh reloads from the backend and then shows both orders as paid.
		pull(main, 100);
		waitFor(() -> "买家已付款".equals(state(main, 0)) && "买家已付款".equals(state(main, 1)));
	}

	@Test
	public void aRecycledRowShowsAndKeepsTheAmountOfItsOwnOrder() {
		MainActivity main = openOrders("13800138000");
		waitFor(() -> rows(main) == 5);
		ListView list = (ListView) page(main).findViewById(R.id.listViewOrder);
		ListAdapter orders = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Binds position 1 into a fresh view, then reuses that view for other positions, as a
		// scrolling list would.
		View recycled = orders.getView(1, null, list);
		EditText amount = (EditText) recycled.findViewById(R.id.userNameIntegralImport);
		amount.setText("80");
		orders.getView(0, recycled, list);
		// The amount typed for one order must not show on another order bound into the same view,
		// and it must come back when its own order is bound again.
		assertEquals("", amount.getText().toString());
		orders.getView(1, recycled, list);
		assertEquals("80", amount.getText().toString());
		orders.getView(0, recycled, list);
		assertEquals("", amount.getText().toString());
	}

	// ------------------------------------------------------------ 帮助

	private MainActivity openOrders(String phone) {
		// Keeps the application in the field for later backend posts.
		application = logIn(phone, "123456");
		return open();
	}

	private static MainActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fourth tab holds the orders fragment, tagged fourFragment.
		main.findViewById(R.id.four_layout).performClick();
		return main;
	}

	/** 订单页的根视图，未打开时为 null */
	private static View page(Activity a) {
		Fragment f = a.getFragmentManager().findFragmentByTag("fourFragment");
		return f == null ? null : f.getView();
	}

	/** 屏上的订单行数（不算底部），列表未显示时 -1 */
	private static int rows(Activity a) {
		View p = page(a);
		return p == null || !p.findViewById(R.id.listViewOrder).isShown() ? -1 : ((ListView) p.findViewById(R.id.listViewOrder)).getChildCount() - 1;
	}

	private static View row(Activity a, int i) {
		// The index counts laid-out children from the top of the list; these match order positions
		// only while the list is at its top.
		return ((ListView) page(a).findViewById(R.id.listViewOrder)).getChildAt(i);
	}

	private static String state(Activity a, int i) {
		// Null while the row is not there, so the equals checks inside waitFor stay false.
		return rows(a) > i ? text(row(a, i), R.id.textOrderSuccess) : null;
	}

	/** 显示着的文字（图片按钮取其说明），以 | 隔开 */
	private static String shown(View v) {
		String s = "";
		// A hidden text or image view adds nothing. A ViewGroup is walked even when hidden, but
		// its children then report not shown. An empty shown text still adds a bar.
		if (v.isShown() && v instanceof TextView) {
			s = ((TextView) v).getText() + "|";
		} else if (v.isShown() && v instanceof ImageView && v.getContentDescription() != null) {
			s = v.getContentDescription() + "|";
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += shown(((ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}

	/** 最新的支付对话框的两行文字 */
	private static String payDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string while the latest dialog is closed, so the startsWith checks stay
		// false until the next dialog shows.
		return d.isShowing() ? text(d.getWindow().getDecorView(), R.id.payResultText) + "|" + text(d.getWindow().getDecorView(), R.id.payContext) : "";
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	private static void confirm(View v) {
		v.performClick();
		// The positive button is pressed on the dialog that the click just opened.
		click(DialogInterface.BUTTON_POSITIVE);
	}

	private static void confirmPay(Activity a, int i) {
		confirm(row(a, i).findViewById(R.id.buttonFuKuan2));
	}

	/** 在列表中间按下，上下拖动 dp 后抬起 */
	private static void pull(Activity a, int dp) {
		View l = page(a).findViewById(R.id.listViewOrder);
		// dp is scaled by the screen density to pixels. As the tests use it, a positive value
		// drags down (refresh) and a negative one drags up (load more).
		float y = l.getHeight() / 2f, dy = dp * l.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Down, move and up are spaced 50 ms apart on one gesture timeline, all at x = 1.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 1, y + dy, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, y + dy, 0));
	}
}
