/*
 * Drives the app's account screens end to end under Robolectric against the test server, whose
 * store the tests change and then inspect. Each test launches activities, types into fields and
 * clicks views, then waits until the screen shows the expected toast, dialog or text before
 * asserting. Dialogs are taken as the latest one shown, and started activities are read back from
 * each activity's shadow. Helpers build the common starting points: a launched MainActivity, a
 * logged-in main frame, and the settings and change-password screens reached from it.
 */
package jie.android.zjsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jie.android.zjsx.activity.ChangePasswdActivity;
import jie.android.zjsx.activity.ForgetPasswdActivity;
import jie.android.zjsx.activity.LocalLoginActivity;
import jie.android.zjsx.activity.LoginActivity;
import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.activity.MyManagementActivity;
import jie.android.zjsx.activity.MySettingActivity;
import jie.android.zjsx.utils.LocalPreference;
import standin.AccountApi;
import standin.Call;

/**
 * The account jobs: version check, logins, passwords, token recovery, logout and about.
 */
public class AccountJobsTest extends StandInTest {

	/** A version newer than the app's only in its build: an optional update. */
	private static final String NEWER_BUILD = "1.5.171020";

	// Version check at launch.
	@Test
	public void anOptionalUpdateCanWaitOrOpenTheDownloadInTheBrowser() throws Exception {
		// OK on the optional-update dialog goes on to the login screen.
		server.store().settings.version = NEWER_BUILD;
		MainActivity main = launch();
		waitForDialog(R.string.activity_main_frame_version_need);
		clickDialog(R.id.btn_dialog_ok);
		assertTrue(next(main) instanceof LoginActivity);

		// With no market app installed, cancel opens the update URL directly and the launch screen
		// finishes.
		main = launch();
		waitForDialog(R.string.activity_main_frame_version_need);
		clickDialog(R.id.btn_dialog_cancel);
		assertOpensUpdateUrl(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void anInstalledMarketIsOfferedAndAnOldVersionMustUpdate() throws Exception {
		server.store().settings.version = NEWER_BUILD;
		// Installs a package the app lists as a market, so cancel shows the chooser instead of the
		// browser.
		PackageInfo market = new PackageInfo();
		market.packageName = "com.tencent.android.qqdownloader";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
		MainActivity main = launch();
		waitForDialog(R.string.activity_main_frame_version_need);
		clickDialog(R.id.btn_dialog_cancel);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		GridView markets = (GridView) chooser.findViewById(R.id.gridview_app_market);
		// Exactly one market is listed: the one installed.
		assertEquals(1, markets.getAdapter().getCount());
		View row = markets.getAdapter().getView(0, null, markets);
		assertEquals("应用宝", text(row, R.id.tv_market_appname));
		row.performClick();
		// The row starts a market details intent for the app's own id, restricted to the chosen
		// market package.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=jie.android.weblearning", intent.getDataString());
		assertEquals(market.packageName, intent.getPackage());

		// With this server version the launch shows the must-update text instead, and its OK opens
		// the update URL.
		server.store().settings.version = "1.6.0";
		main = launch();
		waitForDialog(R.string.activity_main_frame_version_update);
		clickDialog(R.id.btn_dialog_ok);
		assertOpensUpdateUrl(main);
		assertTrue(main.isFinishing());
	}

	// Auto-login (a good one and none stored: AppStartTest).
	@Test
	public void aFailedAutoLoginLeadsToTheLoginScreen() throws Exception {
		// A stored login the server rejects ends on the login screen, with the server's error
		// shown as a toast.
		assertTrue(startWithStoredLogin("zhangwei", "654321") instanceof LoginActivity);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	// Login by account and password.
	@Test
	public void aRememberedLoginIsUsedByTheNextStart() throws Exception {
		LoginActivity login = (LoginActivity) next(launch());
		// The remember box starts checked, so this login is saved.
		assertTrue(((CheckBox) login.findViewById(R.id.checkBox_login)).isChecked());
		logIn(login, "zhangwei", "123456");
		assertTrue(next(login) instanceof MainFrameActivity);
		assertEquals("张伟", app().getGlobal().getUserInfo().getNameCn());

		// The next launch skips the login screen, and a new login screen is filled with the saved
		// account and password.
		assertTrue(next(launch()) instanceof MainFrameActivity);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("zhangwei", text(again, R.id.et_login));
		assertEquals("123456", text(again, R.id.editText2));
	}

	@Test
	public void aWrongOrEmptyPasswordShowsTheMessageAndStays() throws Exception {
		LoginActivity login = (LoginActivity) next(launch());
		logIn(login, "zhangwei", "wrong");
		waitForToast("用户名或密码错误");
		// Clearing the toast makes the next wait see a new toast, not the earlier one with the
		// same text.
		ShadowToast.reset();
		logIn(login, "zhangwei", "");
		waitForToast("用户名或密码错误");
		// Neither failure starts a screen or closes this one; the correct password then still
		// works.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		logIn(login, "zhangwei", "123456");
		assertTrue(next(login) instanceof MainFrameActivity);
	}

	// Login by mobile number.
	@Test
	public void aMobileNumberOfSeveralAccountsOffersThemToChooseFrom() throws Exception {
		LoginActivity login = (LoginActivity) next(launch());
		logIn(login, "13800000003", "zm2017");
		// Waits for the bottom menu dialog, told apart from other dialogs by its list view.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_bottom_menu) != null);
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView accounts = (ListView) menu.findViewById(R.id.lv_bottom_menu);
		assertEquals(2, accounts.getAdapter().getCount());
		// Row order is not fixed, so the test picks whichever of the first two rows shows the
		// wanted account.
		int row = text(accounts.getAdapter().getView(0, null, accounts), R.id.list_item_phone).equals("赵敏") ? 0 : 1;
		assertEquals("赵敏", text(accounts.getAdapter().getView(row, null, accounts), R.id.list_item_phone));
		accounts.performItemClick(accounts.getAdapter().getView(row, null, accounts), row, row);
		// Choosing a row closes the menu, logs in as that account and stores its academy name.
		assertFalse(menu.isShowing());
		assertTrue(next(login) instanceof MainFrameActivity);
		assertEquals("zhaomin", app().getGlobal().getUserInfo().getUserName());
		assertEquals("师范学院", new LocalPreference(app()).getAcademyName());
	}

	@Test
	public void aMobileNumberOfOneAccountLogsInAtOnce() throws Exception {
		LoginActivity login = (LoginActivity) next(launch());
		logIn(login, "13800000001", "123456");
		assertTrue(next(login) instanceof MainFrameActivity);
		assertEquals("zhangwei", app().getGlobal().getUserInfo().getUserName());
		assertEquals("行政学院", new LocalPreference(app()).getAcademyName());
	}

	// Forgot password.
	@Test
	public void aForgottenPasswordIsReportedByNameAndMobile() throws Exception {
		LoginActivity login = (LoginActivity) next(launch());
		login.findViewById(R.id.textView12).performClick();
		ForgetPasswdActivity forget = (ForgetPasswdActivity) next(login);
		Button submit = (Button) forget.findViewById(R.id.button12);
		// Submit stays disabled until both name and mobile are filled.
		assertFalse(submit.isEnabled());
		type(forget, R.id.editText4, "张伟");
		assertFalse(submit.isEnabled());
		type(forget, R.id.editText5, "13800000002");
		submit.performClick();
		waitForToast("姓名与手机号码不匹配");
		// A mismatch is reported by a toast and records no reset on the server.
		assertTrue(server.api(AccountApi.class).passwordResets.isEmpty());

		type(forget, R.id.editText5, "13800000001");
		submit.performClick();
		waitForToast(forget.getString(R.string.activity_forget_passwd_submit_succ));
		assertEquals(Arrays.asList("zhangwei"), server.api(AccountApi.class).passwordResets);
		// After success the reset is recorded once, for the matching account, and the screen stays
		// open.
		assertFalse(forget.isFinishing());
	}

	// Change password.
	@Test
	public void aChangedPasswordIsCheckedStoredAndUsedByTheNextStart() throws Exception {
		ChangePasswdActivity change = changePasswordScreen(frame("zhangwei", "123456"));
		// Mismatched new and confirm fields are reported by a dialog, which OK closes.
		changePassword(change, "123456", "n3wpass", "n3wpas");
		waitForDialog(R.string.activity_change_passwd_not_match);
		clickDialog(R.id.btn_dialog_ok);
		changePassword(change, "12345", "n3wpass", "n3wpass");
		waitForToast("原密码错误");
		// A wrong old password leaves the server's password unchanged.
		assertEquals("123456", server.store().user("zhangwei").password);

		changePassword(change, "123456", "n3wpass", "n3wpass");
		waitForToast(change.getString(R.string.activity_change_passwd_succ));
		assertTrue(change.isFinishing());
		assertEquals("n3wpass", server.store().user("zhangwei").password);
		// Success updates both the server and the locally stored password, so the next launch logs
		// in with the new one.
		assertEquals("n3wpass", app().getGlobal().getLocalPassword());
		assertTrue(next(launch()) instanceof MainFrameActivity);
	}

	// The password gate before management.
	@Test
	public void managementAsksForThePasswordOnceADay() throws Exception {
		// For this account the management click opens the password gate rather than settings.
		MainFrameActivity frame = frame("lina", "654321");
		frame.findViewById(R.id.fl_self_management).performClick();
		LocalLoginActivity gate = (LocalLoginActivity) next(frame);
		type(gate, R.id.editText9, "123456");
		gate.findViewById(R.id.textView219).performClick();
		assertEquals(gate.getString(R.string.activity_local_login_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(gate.isFinishing());
		// The gate's result is handed back by hand; after a failed check the frame starts nothing.
		shadowOf(frame).receiveResult(gate.getIntent(), shadowOf(gate).getResultCode(), null);
		assertNull(shadowOf(frame).getNextStartedActivity());

		frame.findViewById(R.id.fl_self_management).performClick();
		gate = (LocalLoginActivity) next(frame);
		type(gate, R.id.editText9, "654321");
		gate.findViewById(R.id.textView219).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
		// Delivering RESULT_OK makes the frame open management.
		shadowOf(frame).receiveResult(gate.getIntent(), Activity.RESULT_OK, null);
		assertStarted(frame, MyManagementActivity.class);

		// A third click opens management directly, without the gate.
		frame.findViewById(R.id.fl_self_management).performClick();
		assertStarted(frame, MyManagementActivity.class);
	}

	// Token recovery.
	@Test
	public void anUnknownTokenIsRenewedOnConfirmAndTheRequestResent() throws Exception {
		ChangePasswdActivity change = changePasswordScreen(frame("zhangwei", "123456"));
		String token = app().getGlobal().getLoginToken();
		// Dropping the token on the server makes the next request fail as an unknown token.
		server.store().dropToken(token);
		changePassword(change, "123456", "n3wpass", "n3wpass");
		waitForDialog(R.string.token_invalid_title);
		clickDialog(R.id.btn_dialog_ok);
		waitForToast(change.getString(R.string.activity_change_passwd_succ));
		assertTrue(change.isFinishing());
		assertEquals("n3wpass", server.store().user("zhangwei").password);
		// After confirming, the change goes through and the app holds a new token that the server
		// maps to the same account.
		assertNotEquals(token, app().getGlobal().getLoginToken());
		assertEquals("zhangwei", server.store().userOfToken(app().getGlobal().getLoginToken()).userName);
	}

	@Test
	public void cancellingTheRenewalGoesToTheLoginScreen() throws Exception {
		ChangePasswdActivity change = changePasswordScreen(frame("zhangwei", "123456"));
		server.store().dropToken(app().getGlobal().getLoginToken());
		changePassword(change, "123456", "n3wpass", "n3wpass");
		waitForDialog(R.string.token_invalid_title);
		// Cancel sends the screen to login, and the server password stays unchanged.
		clickDialog(R.id.btn_dialog_cancel);
		assertStarted(change, LoginActivity.class);
		assertTrue(change.isFinishing());
		assertEquals("123456", server.store().user("zhangwei").password);
	}

	@Test
	public void anExpiredTokenIsRenewedSilentlyAndTheRequestResent() throws Exception {
		ChangePasswdActivity change = changePasswordScreen(frame("zhangwei", "123456"));
		String token = app().getGlobal().getLoginToken();
		// A 2000 ms lifetime followed by a 2100 ms sleep makes the current token expired rather
		// than unknown.
		server.store().setTokenLifetimeMs(2000);
		Thread.sleep(2100);
		changePassword(change, "123456", "n3wpass", "n3wpass");
		waitForToast(change.getString(R.string.activity_change_passwd_succ));
		assertTrue(change.isFinishing());
		assertEquals("n3wpass", server.store().user("zhangwei").password);
		assertNotEquals(token, app().getGlobal().getLoginToken());
		// Every dialog shown during the test is checked, since the latest one alone could hide an
		// earlier token prompt.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = (TextView) dialog.findViewById(R.id.tv_dialog_text);
			assertTrue(text == null || !text.getText().toString().equals(change.getString(R.string.token_invalid_title)));
		}
	}

	@Test
	public void aFailedRenewalOrResentRequestLeavesTheNextReplyToItsRequest() throws Exception {
		ChangePasswdActivity change = changePasswordScreen(frame("zhangwei", "123456"));
		server.store().dropToken(app().getGlobal().getLoginToken());
		// The renewal succeeds, but the resent change carries a wrong old password, so its own
		// error appears.
		changePassword(change, "12345", "n3wpass", "n3wpass");
		waitForDialog(R.string.token_invalid_title);
		clickDialog(R.id.btn_dialog_ok);
		waitForToast("原密码错误");
		server.store().setTokenLifetimeMs(2000);
		Thread.sleep(2100);
		// With the token expired and the server password changed, the silent renewal fails and its
		// login error is shown.
		server.store().user("zhangwei").password = "other";
		changePassword(change, "123456", "n3wpass", "n3wpass");
		waitForToast("用户名或密码错误");
		server.store().user("zhangwei").password = "123456";
		server.store().setTokenLifetimeMs(0);
		// With the password restored, a last change must succeed, so neither failure left a reply
		// paired with the wrong request.
		changePassword(change, "123456", "n3wpass", "n3wpass");
		waitForToast(change.getString(R.string.activity_change_passwd_succ));
		assertEquals("n3wpass", server.store().user("zhangwei").password);
	}

	// Logout.
	@Test
	public void logoutEndsTheTokenAndReturnsEveryScreenToLogin() throws Exception {
		final MainFrameActivity frame = frame("zhangwei", "123456");
		final MySettingActivity settings = settings(frame);
		String token = app().getGlobal().getLoginToken();
		settings.findViewById(R.id.button2).performClick();
		// Both screens close and each starts the login screen.
		waitUntil(() -> settings.isFinishing() && frame.isFinishing());
		assertStarted(settings, LoginActivity.class);
		assertStarted(frame, LoginActivity.class);
		try {
			// The old token must no longer resolve; the store reports failure code -3.
			server.store().userOfToken(token);
			fail("the token still works");
		} catch (Call.Failure f) {
			assertEquals(-3, f.code);
		}
	}

	// About.
	@Test
	public void aboutTellsWhetherTheVersionIsCurrent() throws Exception {
		MySettingActivity settings = settings(frame("zhangwei", "123456"));
		settings.findViewById(R.id.ll_my_setting_about).performClick();
		final Activity about = next(settings);
		// The version text is the app's own; the status text waits for the server's answer.
		assertEquals(SysConsts.VERSION, text(about, R.id.textView272));
		waitUntil(() -> text(about, R.id.textView274).equals(about.getString(R.string.activity_my_setting_about_version_match)));
		about.findViewById(R.id.ll_about_version).performClick();
		// When the version is current, clicking the version row starts nothing.
		assertNull(shadowOf(about).getNextStartedActivity());

		server.store().settings.version = NEWER_BUILD;
		settings.findViewById(R.id.ll_my_setting_about).performClick();
		final Activity outdated = next(settings);
		// The same resources serve both screens, so about's getString also works for the second
		// one.
		waitUntil(() -> text(outdated, R.id.textView274).equals(about.getString(R.string.activity_my_setting_about_version_not_match)));
		outdated.findViewById(R.id.ll_about_version).performClick();
		// When outdated, the version row opens the update URL.
		assertOpensUpdateUrl(outdated);
	}

	/**
	 * The running application, cast to the app's class for its global state.
	 */
	private static WLApplication app() {
		return (WLApplication) RuntimeEnvironment.getApplication();
	}

	private static MainActivity launch() {
		// setup() drives the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts with a stored login and waits until the "me" page has its profile and messages. */
	private static MainFrameActivity frame(String userName, String password) throws Exception {
		final MainFrameActivity frame = (MainFrameActivity) startWithStoredLogin(userName, password);
		final NotificationManager notifications = (NotificationManager) frame.getSystemService(Context.NOTIFICATION_SERVICE);
		// A posted notification is the sign that the wait relies on.
		waitUntil(() -> shadowOf(notifications).size() > 0);
		return frame;
	}

	/** The settings row of a student's "me" page. */
	private static MySettingActivity settings(MainFrameActivity frame) throws Exception {
		// Only for accounts whose management click opens settings; for the gate account it opens
		// LocalLoginActivity and the cast fails.
		frame.findViewById(R.id.fl_self_management).performClick();
		return (MySettingActivity) next(frame);
	}

	private static ChangePasswdActivity changePasswordScreen(MainFrameActivity frame) throws Exception {
		MySettingActivity settings = settings(frame);
		settings.findViewById(R.id.ll_my_setting_passwd).performClick();
		return (ChangePasswdActivity) next(settings);
	}

	private static void logIn(Activity login, String account, String password) {
		type(login, R.id.et_login, account);
		type(login, R.id.editText2, password);
		login.findViewById(R.id.button).performClick();
	}

	private static void changePassword(Activity change, String old, String password, String confirm) {
		type(change, R.id.editText6, old);
		type(change, R.id.editText7, password);
		type(change, R.id.editText8, confirm);
		change.findViewById(R.id.button13).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void waitForToast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void waitForDialog(int textRes) throws Exception {
		final String text = app().getString(textRes);
		// Only a showing dialog with the alert text view and the expected text counts, so a
		// progress dialog or an older alert is ignored.
		waitUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView view = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_dialog_text);
			return view != null && dialog.isShowing() && view.getText().toString().equals(text);
		});
	}

	private static void clickDialog(int buttonId) {
		// Precondition: the wanted alert is the latest dialog, as waitForDialog ensures.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	private static void assertStarted(Activity from, Class<? extends Activity> type) {
		// Takes the next started intent and compares its class name.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	private void assertOpensUpdateUrl(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The intent must view the store's update path under HOST.
		assertEquals(HOST + server.store().settings.updatePath, intent.getDataString());
	}
}
