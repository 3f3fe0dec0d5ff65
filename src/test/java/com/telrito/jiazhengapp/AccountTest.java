/*
 * Drives the account screens end to end against the backend that BackendTest starts: each test
 * builds real activities, types into their fields, clicks, then waits for toasts, finishing
 * screens or tab fragments. Robolectric only records startActivityForResult, so loginFromTab
 * stores the request MainActivity made in main and asked, and back plays the system's part by
 * feeding the login's result code and intent to MainActivity. This makes back valid only after
 * loginFromTab in the same test. System.out is swapped for every test so sms can read the codes
 * the backend prints.
 */
package com.telrito.jiazhengapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** Login (phone, QQ, WeChat), register, forgot and change password, the account tab, logout. */
public class AccountTest extends BackendTest {
	/**
	 * VIP and NORMAL log in with 123456 at the start of every test, since the backend is reseeded
	 * before each. NEW is not registered yet, which registration needs and forgot-password
	 * refuses.
	 */
	private static final String VIP = "13800138000", NORMAL = "13900139000", NEW = "13700137000";
	/**
	 * Holds the console output of the current test only; sms searches it.
	 */
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	/**
	 * The real System.out, put back after each test so the capture does not reach other test
	 * classes.
	 */
	private PrintStream out;
	private ActivityController<MainActivity> main;
	/**
	 * The login request MainActivity made for the tapped tab; back answers it with the same
	 * request code.
	 */
	private IntentForResult asked;

	@Before
	public void readSms() {
		// Swapped before any test step runs, so whatever the backend prints during the test lands
		// in console.
		out = System.out;
		System.setOut(new PrintStream(console, true));
	}

	@After
	public void restoreConsole() {
		System.setOut(out);
	}

	@Test
	public void phoneLoginRemembersThePhoneAndOpensTheTabThatAsked() {
		LoainActivity login = loginFromTab(R.id.three_layout);
		((CheckBox) login.findViewById(R.id.checkboxMyAuto)).setChecked(true);
		// With the auto-login box ticked, logging in saves the phone and password; back then shows
		// the VIP name, rank and 500 points on the account tab.
		submit(login, VIP, "123456");
		View tab = back(login, "threeFragment");
		assertEquals(VIP, text(tab, R.id.userNameText));
		assertEquals("Vip会员", text(tab, R.id.userType));
		assertEquals("500", text(tab, R.id.IntegralText));
		// A new login screen must come up pre-filled from the saved data, with the box still
		// ticked.
		login = Robolectric.buildActivity(LoainActivity.class).setup().get();
		assertEquals(VIP, text(login, R.id.nameEdit));
		assertEquals("123456", text(login, R.id.passEdit));
		CheckBox auto = (CheckBox) login.findViewById(R.id.checkboxMyAuto);
		assertTrue(auto.isChecked());
		// Logging in again with the box unticked must clear the saved phone, so the next screen
		// starts empty and unticked.
		auto.setChecked(false);
		submit(login, VIP, "123456");
		login = Robolectric.buildActivity(LoainActivity.class).setup().get();
		assertEquals("", text(login, R.id.nameEdit));
		assertFalse(((CheckBox) login.findViewById(R.id.checkboxMyAuto)).isChecked());
	}

	@Test
	public void aLoginLeftWithNoResultKeepsTheHomeTab() {
		// The cart tab needs a login. Leaving that login without a result must not switch
		// MainActivity to the cart.
		LoainActivity login = loginFromTab(R.id.two_layout);
		login.finish();
		// Delivers the unset result of a login that was closed without logging in.
		shadowOf(main.get()).callOnActivityResult(asked.requestCode, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// An always-true condition still idles the main looper once, so MainActivity handles the
		// result before the checks.
		waitFor(() -> true);
		assertTrue(main.get().getFragmentManager().findFragmentByTag("twoFragment") == null);
		// The home label must have the same text colour the logout test expects after returning
		// home.
		assertEquals(0xffb96400, ((TextView) main.get().findViewById(R.id.home_text)).getCurrentTextColor());
	}

	@Test
	public void qqLoginReturnsToTheTabWithTheQqNameAndAvatar() {
		LoainActivity login = loginFromTab(R.id.three_layout);
		// The QQ icon logs in without a typed phone and finishes the screen on success.
		login.findViewById(R.id.qqImage).performClick();
		waitFor(login::isFinishing);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		View tab = back(login, "threeFragment");
		assertEquals("QQ用户", text(tab, R.id.userNameText));
		ImageView avatar = (ImageView) tab.findViewById(R.id.userImage);
		// The avatar arrives asynchronously, so the test waits until the image view holds a bitmap
		// 90 pixels high.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == 90);
	}

	@Test
	public void wechatLoginShowsTheWechatNameAndLogsOutAsAThirdPartyAccount() {
		LoainActivity login = loginFromTab(R.id.three_layout);
		login.findViewById(R.id.weixinImage).performClick();
		waitFor(login::isFinishing);
		View tab = back(login, "threeFragment");
		assertEquals("微信用户", text(tab, R.id.userNameText));
		// Logging out of a WeChat account must also drop the WeChat platform authorization, which
		// isValid then reports.
		tab.findViewById(R.id.backLogin).performClick();
		waitFor(() -> "已退出登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShareSDK.getPlatform(login, Wechat.NAME).isValid());
	}

	@Test
	public void registerWithTheSmsCodeThenTheNewAccountLogsIn() {
		LoainActivity login = loginFromTab(R.id.three_layout);
		RegisterActivity register = open(login, R.id.registerButton, RegisterActivity.class);
		type(register, R.id.nameEdit, NEW);
		TextView captcha = (TextView) register.findViewById(R.id.captchaView);
		// Asking for a code shows a toast, then the label counts down and stays unclickable while
		// it does.
		captcha.performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(captcha.getText().toString().endsWith("秒后重发"));
		assertFalse(captcha.isClickable());
		// sms blocks until the backend has printed a code for NEW; the form then gets that code
		// and a matching password.
		type(register, R.id.captchaEdit, sms(NEW), R.id.passEdit, "abc123", R.id.notarizePassWore, "abc123");
		register.findViewById(R.id.registerButton).performClick();
		waitFor(register::isFinishing);
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		// The login screen from the start of the test is reused, and the new account shows as an
		// ordinary member.
		submit(login, NEW, "abc123");
		View tab = back(login, "threeFragment");
		assertEquals(NEW, text(tab, R.id.userNameText));
		assertEquals("普通会员", text(tab, R.id.userType));
	}

	@Test
	public void registerPausedWhileSendingClosesTheLoadingDialogItShowed() {
		// The captcha 000000 does not have to be valid. The test only checks that the loading
		// dialog shown on submit ends up dismissed after a pause and resume while the request
		// runs.
		ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
		type(register.get(), R.id.nameEdit, NEW, R.id.captchaEdit, "000000", R.id.passEdit, "abc123", R.id.notarizePassWore, "abc123");
		register.get().findViewById(R.id.registerButton).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		register.pause().resume();
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void accountScreensKeepOneRequestQueueAndStopItWhenClosed() {
		// Each screen gets its own controller; keepsOneRequestQueue compares live Volley thread
		// counts before, during and after its lifecycle.
		keepsOneRequestQueue(Robolectric.buildActivity(LoainActivity.class));
		keepsOneRequestQueue(Robolectric.buildActivity(RegisterActivity.class));
		keepsOneRequestQueue(Robolectric.buildActivity(ForgetPassword.class));
		keepsOneRequestQueue(Robolectric.buildActivity(ChangePasswordActivity.class));
	}

	@Test
	public void forgotPasswordResetsItWithTheSmsCode() {
		LoainActivity login = loginFromTab(R.id.three_layout);
		ForgetPassword forget = open(login, R.id.forget_password, ForgetPassword.class);
		type(forget, R.id.nameEdit, NORMAL);
		forget.findViewById(R.id.captchaView).performClick();
		waitFor(() -> "短信验证码已发送到您的手机，请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
		// The reset uses the code printed for NORMAL and a new password, which the last submit
		// must then log in with.
		type(forget, R.id.captchaEdit, sms(NORMAL), R.id.passEdit, "abcdef", R.id.confirmPassEdit, "abcdef");
		forget.findViewById(R.id.registerButton).performClick();
		waitFor(forget::isFinishing);
		assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());
		submit(login, NORMAL, "abcdef");
	}

	@Test
	public void changePasswordFromTheAccountTab() {
		// logIn leaves the session on the application, so the new MainActivity built by accountTab
		// opens the account tab without a login screen.
		logIn(VIP, "123456");
		View tab = accountTab();
		tab.findViewById(R.id.change_password).performClick();
		ChangePasswordActivity change = next(main.get(), ChangePasswordActivity.class);
		// A wrong original password must be refused first; only the retry with the real one
		// finishes the screen.
		type(change, R.id.nameEdit, VIP, R.id.originalPassEdit, "000000", R.id.passEdit, "654321", R.id.affirmPassEdit, "654321");
		change.findViewById(R.id.loginButton).performClick();
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.originalPassEdit, "123456");
		change.findViewById(R.id.loginButton).performClick();
		waitFor(change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// logIn waits for the login to finish, so it only returns if the new password works.
		logIn(VIP, "654321");
	}

	@Test
	public void accountTabShowsTheNormalMember() {
		logIn(NORMAL, "123456");
		View tab = accountTab();
		assertEquals(NORMAL, text(tab, R.id.userNameText));
		assertEquals("普通会员", text(tab, R.id.userType));
		assertEquals("50", text(tab, R.id.IntegralText));
		assertTrue(tab.findViewById(R.id.change_password).isShown());
		assertFalse(tab.findViewById(R.id.linearLayoutNOLogin).isShown());
	}

	@Test
	public void logoutOfAnAccountWithoutANameEndsItsLoading() {
		// With the QQ name cleared on the session, logout must still hide its loading panel.
		logIn(NORMAL, "123456").setQq_name(null);
		View tab = accountTab();
		tab.findViewById(R.id.backLogin).performClick();
		waitFor(() -> !tab.findViewById(R.id.framebyLayout).isShown());
	}

	@Test
	public void logoutClearsTheSavedDataShowsThePanelAndBackGoesHome() {
		LoainActivity login = loginFromTab(R.id.three_layout);
		((CheckBox) login.findViewById(R.id.checkboxMyAuto)).setChecked(true);
		submit(login, VIP, "123456");
		View tab = back(login, "threeFragment");
		tab.findViewById(R.id.backLogin).performClick();
		// The loading panel shows at once on logout and must hide after the reply.
		assertTrue(tab.findViewById(R.id.framebyLayout).isShown());
		waitFor(() -> "已退出登录".equals(ShadowToast.getTextOfLatestToast()));
		// Logout must empty the UserData preferences that the auto-login box filled.
		assertTrue(login.getSharedPreferences("UserData", Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(tab.findViewById(R.id.framebyLayout).isShown());
		// Logout opens a login screen whose phone field starts empty.
		login = next(main.get(), LoainActivity.class);
		assertEquals("", text(login, R.id.nameEdit));
		// The pause and resume make the account tab redraw in its logged-out state.
		main.pause().resume();
		assertTrue(tab.findViewById(R.id.linearLayoutNOLogin).isShown());
		assertFalse(tab.findViewById(R.id.userLayout).isShown());
		tab.findViewById(R.id.buttonLoginSubmit).performClick();
		next(main.get(), LoainActivity.class);
		// The login's back button starts MainActivity. That intent is handed to the running
		// activity through newIntent, and it must show the home tab.
		login.findViewById(R.id.backRelative).performClick();
		main.newIntent(shadowOf(login).getNextStartedActivity());
		waitFor(() -> main.get().getFragmentManager().findFragmentByTag("homeFragment") != null);
		assertEquals(0xffb96400, ((TextView) main.get().findViewById(R.id.home_text)).getCurrentTextColor());
	}

	@Test
	public void loginChecksItsInputAndShowsTheBackendError() {
		LoainActivity login = Robolectric.buildActivity(LoainActivity.class).setup().get();
		// Each row holds phone, password and expected toast. These are refused before any request,
		// so the toast is read at once. Both eleven-digit numbers must still fail the phone format
		// check.
		String[][] cases = { { "", "123456", "用户名不能为空" }, { VIP, "", "密码不能为空" },
				{ "12345678901", "123456", "电话号码格式不正确，请重新输入" }, { "15412345678", "123456", "电话号码格式不正确，请重新输入" } };
		for (String[] c : cases) {
			type(login, R.id.nameEdit, c[0], R.id.passEdit, c[1]);
			login.findViewById(R.id.loginButton).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// A well-formed login with a wrong password reaches the backend; its error text shows
		// while the screen stays open.
		type(login, R.id.nameEdit, VIP, R.id.passEdit, "654321");
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	/** The application is created before the test body runs, so its url is pointed at a dead port directly. */
	@Test
	public void loginReportsANetworkError() {
		LoainActivity login = Robolectric.buildActivity(LoainActivity.class).setup().get();
		((JiaZhengApplication) login.getApplication()).url = "http://127.0.0.1:1/app/";
		type(login, R.id.nameEdit, VIP, R.id.passEdit, "123456");
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> "网络连接出错，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	/** Register and forgot password check alike; only the empty-phone text differs. */
	@Test
	public void registerAndForgotPasswordCheckTheirInput() {
		// The arguments are the screen, its confirm-password field, its empty-phone toast, a phone
		// the code request must refuse, and that refusal text.
		check(RegisterActivity.class, R.id.notarizePassWore, "电话号码不能为空", VIP, "该手机号已注册");
		check(ForgetPassword.class, R.id.confirmPassEdit, "用户名不能为空", NEW, "该手机号还没有注册");
	}

	private void check(Class<? extends Activity> screen, int confirm, String noPhone, String refused, String error) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		// Each row holds phone, captcha, password, confirm and toast, checked in that order. The 5
		// and 13 character passwords fall either side of the 6 to 12 range.
		Object[][] cases = { { "", "", "", "", noPhone }, { "1380013800", "", "", "", "电话号码格式不正确，请重新输入" },
				{ NORMAL, "", "", "", "验证码不能为空" }, { NORMAL, "1", "", "", "密码不能为空" }, { NORMAL, "1", "12345", "", "确认密码不能为空" },
				{ NORMAL, "1", "12345", "12345", "您输入的密码不能小于6位或大于12位" },
				{ NORMAL, "1", "1234567890123", "1234567890123", "您输入的密码不能小于6位或大于12位" },
				{ NORMAL, "1", "123456", "123457", "两次输入密码不一致" } };
		for (Object[] c : cases) {
			type(a, R.id.nameEdit, c[0], R.id.captchaEdit, c[1], R.id.passEdit, c[2], confirm, c[3]);
			a.findViewById(R.id.registerButton).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// Every field is now valid except the captcha left at 1, so the backend answers with its
		// wrong-code error. Register needs an unused phone here, and forgot-password a registered
		// one.
		type(a, R.id.nameEdit, screen == RegisterActivity.class ? NEW : NORMAL, confirm, "123456");
		a.findViewById(R.id.registerButton).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Only the phone changes before asking for a code, so the refusal depends on whether that
		// phone is registered.
		type(a, R.id.nameEdit, refused);
		a.findViewById(R.id.captchaView).performClick();
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changePasswordChecksItsInput() {
		ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// These rows mirror check, but the second column fills the original-password field instead
		// of a captcha.
		String[][] cases = { { "", "", "", "", "电话号码不能为空" }, { "1380013800", "", "", "", "电话号码格式不正确，请重新输入" },
				{ VIP, "", "", "", "原密码不能为空" }, { VIP, "1", "", "", "新密码不能为空" }, { VIP, "1", "12345", "", "确认密码不能为空" },
				{ VIP, "1", "12345", "12345", "您输入的密码不能小于6位或大于12位" },
				{ VIP, "1", "1234567890123", "1234567890123", "您输入的密码不能小于6位或大于12位" },
				{ VIP, "1", "123456", "123457", "两次输入密码不一致" } };
		for (String[] c : cases) {
			type(a, R.id.nameEdit, c[0], R.id.originalPassEdit, c[1], R.id.passEdit, c[2], R.id.affirmPassEdit, c[3]);
			a.findViewById(R.id.loginButton).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
	}

	/** Starts the app and taps a tab that needs a login; returns the login screen it opens. */
	private LoainActivity loginFromTab(int tabId) {
		// Replaces main with a fresh MainActivity, then stores in asked the login request that the
		// tab click made.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(tabId).performClick();
		asked = shadowOf(main.get()).getNextStartedActivityForResult();
		// The login is built from the recorded intent, so it receives whatever extras MainActivity
		// sent.
		return Robolectric.buildActivity(LoainActivity.class, asked.intent).setup().get();
	}

	/** Hands the finished login's result back to the app, as the system does; returns the tab shown. */
	private View back(Activity login, String tag) {
		shadowOf(main.get()).callOnActivityResult(asked.requestCode, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// MainActivity is paused and resumed after the result, as coming back from another screen
		// does, before its tab fragment is looked up.
		main.pause().resume();
		waitFor(() -> main.get().getFragmentManager().findFragmentByTag(tag) != null);
		return main.get().getFragmentManager().findFragmentByTag(tag).getView();
	}

	private View accountTab() {
		// Replaces main with a new MainActivity. An existing session lets the account tab open
		// directly.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.three_layout).performClick();
		waitFor(() -> main.get().getFragmentManager().findFragmentByTag("threeFragment") != null);
		return main.get().getFragmentManager().findFragmentByTag("threeFragment").getView();
	}

	private static void submit(LoainActivity login, String phone, String password) {
		type(login, R.id.nameEdit, phone, R.id.passEdit, password);
		login.findViewById(R.id.loginButton).performClick();
		// Requires the screen to finish with the success toast, so a refused login fails the test
		// when waitFor times out after 15 seconds.
		waitFor(login::isFinishing);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		return next(from, screen);
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the next started intent targets the expected screen, then builds that
		// screen from it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, Object... idAndText) {
		// Arguments alternate view id and text, and each id must name an EditText.
		for (int i = 0; i < idAndText.length; i += 2) {
			((EditText) a.findViewById((Integer) idAndText[i])).setText((String) idAndText[i + 1]);
		}
	}

	/** The code the backend printed for this phone. */
	private String sms(String phone) {
		// The phone is digits only, so it matches literally inside the pattern. If several codes
		// were printed for one phone, find returns the first.
		Pattern p = Pattern.compile("SMS " + phone + " (\\d+)");
		// The lambda's matcher is not kept, so a new matcher reads the group once the code has
		// appeared.
		waitFor(() -> p.matcher(console.toString()).find());
		Matcher m = p.matcher(console.toString());
		m.find();
		return m.group(1);
	}
}
