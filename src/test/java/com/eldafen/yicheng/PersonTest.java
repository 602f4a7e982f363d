/*
 * Runs the personal-centre flows against the test backend: login, registration, password reset
 * with the code-button countdown, saving settings and an avatar, feedback, the about screen, the
 * update check, clearing the image cache and logout. openCentre builds MainActivity, selects the
 * fifth side-menu entry and keeps the controller in main. Tests use that controller to pause and
 * resume the activity and to read the activities it started. Accounts come from newUser or
 * newPhone, which draw fresh numbers from a static counter so tests do not collide. Login state is
 * checked in the "PatrolerInfo" shared preferences the app writes.
 */
package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eldafen.yicheng.city.provinceList;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.ui.MyCollectActivity;
import com.eldafen.yicheng.ui.person.AboutUsActivity;
import com.eldafen.yicheng.ui.person.ActivityPersonSetting;
import com.eldafen.yicheng.ui.person.ActivitySuggestion;
import com.eldafen.yicheng.ui.person.PersonChangePasswordActivity;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;
import com.eldafen.yicheng.ui.person.PersonRegisterActivity;
import com.tencent.connect.auth.QQAuth;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonTest extends AppTestBase {

	/**
	 * Static because JUnit creates a new instance for each test method; an instance field would
	 * restart at 0 and reuse numbers within one run.
	 */
	private static int serial;
	/**
	 * Reassigned by every openCentre call; pause().resume() on it makes the centre show changes
	 * made on other screens.
	 */
	private ActivityController<MainActivity> main;

	@Test
	public void logsInWithTheRightPasswordOnly() {
		View centre = openCentre();
		TextView name = (TextView) centre.findViewById(R.id.user_name);
		assertEquals("未登入", name.getText().toString());
		centre.findViewById(R.id.cover_user_photo).performClick();
		PersonLoginActivity login = next(main.get(), PersonLoginActivity.class);
		logIn(login, "13800000001", "654321");
		// A wrong password only shows the refusal toast; no ISLOGIN key is written.
		waitFor("the refusal", () -> ShadowToast.showedToast("密码错误"));
		assertFalse(prefs().contains("ISLOGIN"));

		logIn(login, "13800000001", "123456");
		waitFor("the login", login::isFinishing);
		assertEquals("LC100001", prefs().getString("LECODE", null));
		assertEquals("湖边的猫", prefs().getString("USERNAME", null));
		// The centre shows the new user only after this pause and resume, as the wait below
		// expects.
		main.pause().resume();
		waitFor("the user's name", () -> name.getText().toString().equals("湖边的猫"));
		waitFor("the avatar", () -> centre.findViewById(R.id.cover_user_photo).getBackground() instanceof BitmapDrawable);
		centre.findViewById(R.id.iar_right_tv).performClick();
		// With a user logged in, the title bar's right text opens the collection screen.
		assertEquals(MyCollectActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registersThenLogsIn() {
		openCentre().findViewById(R.id.cover_user_photo).performClick();
		PersonLoginActivity login = next(main.get(), PersonLoginActivity.class);
		login.findViewById(R.id.login_register).performClick();
		PersonRegisterActivity register = next(login, PersonRegisterActivity.class);
		TextView phone = (TextView) register.findViewById(R.id.phone);
		phone.setText("13800000002");
		// This number is expected to be registered already. Setting the text alone starts the
		// check, without pressing any button.
		waitFor("the phone to be found taken", () -> ShadowToast.showedToast("该号码已经注册。。。"));
		String number = newPhone();
		phone.setText(number);
		// cellphone_errorcode "1" marks the number as free; only then is a code requested.
		waitFor("the phone to be found free", () -> "1".equals(register.cellphone_errorcode));
		register.findViewById(R.id.identifycode_btn).performClick();
		waitFor("the code", () -> backend.lastCode(number) != null);
		((TextView) register.findViewById(R.id.phone_password)).setText("abc&123");
		TextView code = (TextView) register.findViewById(R.id.phone_verifycode);
		// Prefixing "x" gives a code that differs from the one sent, so registration must fail and
		// the screen stay open.
		code.setText("x" + backend.lastCode(number));
		register.findViewById(R.id.confirmBtn).performClick();
		waitFor("the wrong code to be refused", () -> ShadowToast.showedToast("网络异常。。。"));
		assertFalse(register.isFinishing());
		code.setText(backend.lastCode(number));
		register.findViewById(R.id.confirmBtn).performClick();
		waitFor("the account", () -> ShadowToast.showedToast("恭喜你，你已注册成功") && register.isFinishing());

		// The login screen from before is reused; the finished register screen returns to it.
		logIn(login, number, "abc&123");
		waitFor("the login", login::isFinishing);
		assertEquals(number, prefs().getString("USER", null));
		assertTrue(prefs().getString("LECODE", "").startsWith("LC"));
	}

	@Test
	public void resetsThePasswordWithTheCodeAndTheButtonComesBackAfterTheCountdown() {
		String number = newUser("111111");
		openCentre().findViewById(R.id.cover_user_photo).performClick();
		PersonLoginActivity login = next(main.get(), PersonLoginActivity.class);
		login.findViewById(R.id.login_forget).performClick();
		PersonChangePasswordActivity reset = next(login, PersonChangePasswordActivity.class);
		((TextView) reset.findViewById(R.id.phone)).setText(number);
		((TextView) reset.findViewById(R.id.phone_password)).setText("22 2&22");
		Button codeButton = (Button) reset.findViewById(R.id.identifycode_btn);
		codeButton.performClick();
		waitFor("the code", () -> backend.lastCode(number) != null);
		assertFalse(codeButton.isEnabled());
		assertTrue(codeButton.getText().toString().startsWith("剩下"));
		// Sixty-one seconds of fake main-looper time run out the countdown. The button gets back
		// its original label and becomes clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", codeButton.getText().toString());
		assertTrue(codeButton.isEnabled());

		TextView code = (TextView) reset.findViewById(R.id.phone_password_validate);
		code.setText("x" + backend.lastCode(number));
		reset.findViewById(R.id.phone_login).performClick();
		waitFor("the wrong code to be refused", () -> ShadowToast.showedToast("验证码输入错误。。。"));
		code.setText(backend.lastCode(number));
		reset.findViewById(R.id.phone_login).performClick();
		waitFor("the change", reset::isFinishing);

		// After the reset the old password must be refused and only the new one accepted.
		logIn(login, number, "111111");
		waitFor("the old password to be refused", () -> ShadowToast.showedToast("密码错误"));
		logIn(login, number, "22 2&22");
		waitFor("the login", login::isFinishing);
	}

	@Test
	public void savesTheSettingsAndAPickedAvatarAndShowsThemAgain() {
		String phone = newUser("123456");
		View centre = openCentre(phone);
		waitFor("the profile", () -> centre.findViewById(R.id.setting_exit).getVisibility() == View.VISIBLE);
		centre.findViewById(R.id.setting_datum).performClick();
		ActivityPersonSetting settings = next(main.get(), ActivityPersonSetting.class);
		((TextView) settings.findViewById(R.id.name_edit)).setText("周末 常去");
		settings.findViewById(R.id.rl_age).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(29);
		settings.findViewById(R.id.rl_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settings.findViewById(R.id.rl_area).performClick();
		// Only peeked, so next can still start the province screen from the queue. The same intent
		// is needed afterwards to deliver the result back.
		Intent askArea = shadowOf(settings).peekNextStartedActivity();
		provinceList areas = next(settings, provinceList.class);
		ListView list = (ListView) areas.findViewById(R.id.province_list);
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		// Hands the province screen's result code and intent to the settings screen as if the
		// province screen had finished.
		shadowOf(settings).receiveResult(askArea, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
		((TextView) settings.findViewById(R.id.jjxx_sbxx_xxsb_jbxx_xxnr_content)).setText("常去 西湖边&散步");

		settings.findViewById(R.id.user).performClick();
		// Item 1 of the photo dialog asks for ACTION_GET_CONTENT; the reply carries the picked
		// bitmap under "data".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap picked = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.RED);
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		assertTrue(settings.findViewById(R.id.cover_user_photo).getBackground() instanceof BitmapDrawable);
		settings.findViewById(R.id.title_btn_right).performClick();
		// the form and the upload go out side by side; the screen closes on the upload's answer
		waitFor("the save", () -> settings.isFinishing()
				&& "周末 常去".equals(Server.getPersonalSettings(action("getPersonalSettings&leCodeOrCellPhone=" + phone), null).getName()));

		// Pause and resume make the centre read the saved profile again.
		main.pause().resume();
		TextView name = (TextView) centre.findViewById(R.id.user_name);
		waitFor("the new name", () -> name.getText().toString().equals("周末 常去"));
		waitFor("the new avatar", () -> centre.findViewById(R.id.cover_user_photo).getBackground() instanceof BitmapDrawable);
		centre.findViewById(R.id.setting_datum).performClick();
		ActivityPersonSetting again = next(main.get(), ActivityPersonSetting.class);
		assertEquals("30", ((TextView) again.findViewById(R.id.age_tv)).getText().toString());
		assertEquals("女", ((TextView) again.findViewById(R.id.sex_tv)).getText().toString());
		assertEquals("浙江", ((TextView) again.findViewById(R.id.area_tv)).getText().toString());
		assertEquals("常去 西湖边&散步", ((TextView) again.findViewById(R.id.jjxx_sbxx_xxsb_jbxx_xxnr_content)).getText().toString());
	}

	@Test
	public void sendsFeedback() {
		openCentre(newUser("123456")).findViewById(R.id.setting_suggestion).performClick();
		ActivitySuggestion suggestion = next(main.get(), ActivitySuggestion.class);
		((TextView) suggestion.findViewById(R.id.suggestion_editText)).setText("希望App能显示 WiFi 密码");
		// The next getFeedback call is made to fail, so the screen must stay open and a second
		// press sends the text again.
		backend.failNext("getFeedback");
		suggestion.findViewById(R.id.sureButton).performClick();
		waitFor("the failure", () -> ShadowToast.showedToast("反馈错误"));
		assertFalse(suggestion.isFinishing());
		suggestion.findViewById(R.id.sureButton).performClick();
		String user = prefs().getString("USER", null);
		// Done only when the backend holds the text under the logged-in user's number and the
		// screen has closed.
		waitFor("the opinion at the server", () -> "希望App能显示 WiFi 密码".equals(backend.lastFeedback(user)) && suggestion.isFinishing());
	}

	@Test
	public void showsAboutUs() {
		openCentre().findViewById(R.id.setting_aboutus).performClick();
		AboutUsActivity about = next(main.get(), AboutUsActivity.class);
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void checksForANewVersionAndHandsTheDownloadToTheInstaller() throws Exception {
		View update = openCentre().findViewById(R.id.setting_update);
		update.performClick();
		waitFor("the answer", () -> ShadowToast.showedToast("已经是最新版本。"));

		// Lowering the installed versionName below the server's makes the same check offer an
		// update instead of the "already latest" toast above.
		shadowOf(main.get().getPackageManager()).getInternalMutablePackageInfo(main.get().getPackageName()).versionName = "0.9";
		update.performClick();
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复若干问题，提升稳定性。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the installer", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent install = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// An APK is a zip archive, so the downloaded file must begin with the zip signature "PK".
		assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
	}

	@Test
	public void clearsTheImageCache() {
		// This user has an avatar; once it shows, its picture is the single file in the cache
		// directory.
		View centre = openCentre("13800000001");
		File cache = new File(Environment.getExternalStorageDirectory(), "yehe_media");
		View photo = centre.findViewById(R.id.cover_user_photo);
		waitFor("the avatar", () -> photo.getBackground() instanceof BitmapDrawable);
		assertEquals(1, cache.list().length);
		centre.findViewById(R.id.setting_clean).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the confirmation queued on the main looper before the toast and the directory
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cache.list().length);
	}

	@Test
	public void logsOutOfTheAppWeiboAndQq() {
		RuntimeEnvironment.getApplication().getSharedPreferences("weibo_token", 0).edit().putString("access_token", "t1").commit();
		QQAuth.setSessionValid(true);
		View centre = openCentre("13800000001");
		View exit = centre.findViewById(R.id.setting_exit);
		waitFor("the profile", () -> exit.getVisibility() == View.VISIBLE);
		exit.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView name = (TextView) centre.findViewById(R.id.user_name);
		waitFor("the centre logged out", () -> name.getText().toString().equals("未登入"));
		assertEquals("0", prefs().getString("ISLOGIN", null));
		assertNull(com.eldafen.yicheng.weibo.AccessTokenKeeper.readAccessToken(main.get()));
		assertFalse(QQAuth.createInstance("", main.get()).isSessionValid());
		assertEquals(View.GONE, exit.getVisibility());
	}

	/** MainActivity with the personal centre chosen in the side menu; returns the centre's view. */
	private View openCentre() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView menu = (ListView) main.get().findViewById(android.R.id.list);
		// Position 4 is the personal centre, the last of the five menu entries.
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
		// Idling lets the fragment transaction finish so content_frame holds the centre's view.
		shadowOf(Looper.getMainLooper()).idle();
		return main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	/** The centre for a user logged in as PersonLoginActivity leaves it. */
	private View openCentre(String phone) {
		// Logs in directly through Server with the fixed password 123456, so only accounts made
		// with that password work here. Element 0 must be "1", and element 1 goes to loggedIn.
		String[] login = Server.getLogin(action("getLogin&cellPhone=" + phone + "&password=123456"), null);
		assertEquals("1", login[0]);
		loggedIn(phone, login[1]);
		return openCentre();
	}

	private static void logIn(PersonLoginActivity login, String phone, String password) {
		((TextView) login.findViewById(R.id.login_phone)).setText(phone);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_confirm).performClick();
	}

	/** A phone number nobody has registered. */
	private static String newPhone() {
		// Seven fixed digits plus a four-digit counter; the first call gives 13700120001. Beyond
		// 9999 the number grows a digit longer.
		return String.format("1370012%04d", ++serial);
	}

	/** A new account registered at the backend, as the register screen makes one; returns its phone. */
	private static String newUser(String password) {
		String phone = newPhone();
		// The same two requests the register screen sends: ask for a code, then register with the
		// code the backend recorded.
		assertEquals("1", Server.getVerificationCode(action("getVerificationCode&cellPhone=" + phone), null));
		assertNotNull(backend.lastCode(phone));
		assertEquals("1", Server.getRegister(action("getRegister&cellPhone=" + phone + "&password=" + password
				+ "&verificationCode=" + backend.lastCode(phone)), null));
		return phone;
	}

	private static String action(String query) {
		// The query, such as "getLogin&cellPhone=...", is appended after the service path on
		// Server.HOST.
		return Server.HOST + "/3H_Android_Service/android.action?" + query;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PatrolerInfo", 0);
	}
}
