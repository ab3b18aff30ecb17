/*
 * Robolectric tests that drive the account screens end to end against a BackendServer started
 * before each test: registering, logging in, resetting and changing the password, editing
 * nickname, gender and avatar, and logging out. Each test types into real activities, taps by
 * label, follows started intents with next, and waits for the toast a server reply produces.
 * Assertions then check both the views and what backend.store recorded. Helpers such as login(),
 * tap and waitForToast come in through the static TestSupport import.
 */
package com.solreza.sunshinelife;

import static com.solreza.sunshinelife.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.AccountActivity;
import com.solreza.sunshinelife.activity.LoginActivity;
import com.solreza.sunshinelife.activity.MainFragmentActivity;
import com.solreza.sunshinelife.activity.NicknameActivity;
import com.solreza.sunshinelife.activity.RegisterActivity;
import com.solreza.sunshinelife.activity.UpdatePasswordActivity;
import com.solreza.sunshinelife.activity.pic.ImageActivity;
import com.solreza.sunshinelife.util.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.Store;

/** Register, log in, forgot and change password, nickname, gender, avatar, account and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Fresh per test; tests read its store to fetch SMS codes, uploads and saved user fields.
	 */
	private BackendServer backend;

	@Before
	public void start() throws Exception {
		backend = backend();
	}

	@After
	public void settleReplies() throws Exception {
		// settle() runs after every test, whatever its outcome, before the next test's backend is
		// started.
		settle();
	}

	/**
	 * Casts the found view, so the id must belong to an EditText in that activity.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in through LoginActivity and waits for the stand-in's answer (a toast). */
	private static void tryLogin(String phone, String password, String answer) throws Exception {
		// A new LoginActivity on each call, so earlier attempts leave no typed text behind.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phoneNo, phone);
		type(login, R.id.et_password, password);
		tap(login, "登录");
		// Used for failed logins: it stops at the toast and asserts nothing about login state.
		waitForToast(answer);
	}

	/** Logged in: My tab → account_rel → the account screen. */
	private static AccountActivity account(MainFragmentActivity main) throws Exception {
		main.findViewById(R.id.rl_tabfour_layout).performClick();
		// Lets the tab switch finish before the account row is looked up.
		idle(100);
		main.findViewById(R.id.account_rel).performClick();
		// Returns the AccountActivity started by the row's intent.
		return next(main, AccountActivity.class);
	}

	private static PopupWindow popup() {
		// The most recently shown popup in the application, which is the one the last tap opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void relogin() throws Exception {
		// Preferences are cleared first, so the user fields read afterwards come from a fresh
		// login and not from what the screens saved locally.
		MyApplication.getInstance().clearUserInfo();
		login();
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, "注册");
		final RegisterActivity register = next(login, RegisterActivity.class);
		assertEquals("注册", text(register, R.id.tv_title_name));
		// Ten digits are refused before any request: the toast is already there and no SMS code
		// was stored.
		type(register, R.id.et_phone, "1390000000");
		tap(register, "获取验证码");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.store.smsCodes.isEmpty());
		type(register, R.id.et_phone, "13900000001");
		tap(register, "获取验证码");
		waitForToast("获取验证码成功，请等待短信。");
		// The button label counts down once the code is sent; seeing 58 seconds left shows the
		// countdown started.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(register, R.id.getCode).equals("已发送58秒");
			}
		});
		// Disabled during the countdown, so a second code cannot be requested.
		assertFalse(register.findViewById(R.id.getCode).isEnabled());
		type(register, R.id.et_code, "wrong");
		type(register, R.id.et_password, "abc123");
		tap(register, "立即注册");
		waitForToast("验证码错误");
		// The code the server stored for this phone is read back from the store, so no SMS is
		// needed.
		type(register, R.id.et_code, backend.store.smsCode("13900000001", "1"));
		tap(register, "立即注册");
		waitForToast("恭喜你注册成功，请重新登录");
		// Registration closes the screen without logging in; the login that follows proves the new
		// account works.
		assertTrue(register.isFinishing());
		destroy(register);
		login("13900000001", "abc123");
	}

	@Test
	public void logInShowsTheUserOnTheMyTab() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, "登录");
		// Empty fields are refused without a request, so this toast is checked at once instead of
		// waited for.
		assertEquals("请输入手机号或密码", ShadowToast.getTextOfLatestToast());
		tryLogin(PHONE, "000000", "手机号或密码错误");
		// A wrong password must leave nobody logged in.
		assertFalse(MyApplication.getInstance().isLogin());
		MainFragmentActivity main = login();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.rl_tabfour_layout).performClick();
		idle(100);
		// The My tab shows the logged-in user's nickname.
		assertEquals("阳光用户", text(main, R.id.tv_name));
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, "忘记密码");
		RegisterActivity reset = next(login, RegisterActivity.class);
		// RegisterActivity also serves as the password-reset screen, told apart by its title.
		assertEquals("忘记密码", text(reset, R.id.tv_title_name));
		type(reset, R.id.et_phone, PHONE);
		tap(reset, "获取验证码");
		waitForToast("获取验证码成功，请等待短信。");
		type(reset, R.id.et_code, backend.store.smsCode(PHONE, "4"));
		type(reset, R.id.et_password, "654321");
		tap(reset, "确认修改");
		waitForToast("恭喜你修改密码成功，请重新登录");
		assertTrue(reset.isFinishing());
		destroy(reset);
		// The old password no longer works after the reset.
		tryLogin(PHONE, PASSWORD, "手机号或密码错误");
		login(PHONE, "654321");
	}

	@Test
	public void changePasswordLogsOut() throws Exception {
		AccountActivity account = account(login());
		tap(account, "修改密码");
		UpdatePasswordActivity update = next(account, UpdatePasswordActivity.class);
		type(update, R.id.et_old_pwd, "111111");
		type(update, R.id.et_new_pwd, "222222");
		tap(update, "确认");
		waitForToast("原密码错误");
		type(update, R.id.et_old_pwd, PASSWORD);
		tap(update, "确认");
		waitForToast("恭喜修改密码成功，请重新登录");
		// A successful change clears the login and hands over to LoginActivity.
		assertFalse(MyApplication.getInstance().isLogin());
		assertTrue(update.isFinishing());
		next(update, LoginActivity.class);
		login(PHONE, "222222");
	}

	@Test
	public void nicknameShowsOnAccountAndMyTab() throws Exception {
		MainFragmentActivity main = login();
		AccountActivity account = account(main);
		tap(account, "昵称");
		NicknameActivity nickname = next(account, NicknameActivity.class);
		// The field opens holding the current nickname.
		assertEquals("阳光用户", text(nickname, R.id.et_nickname));
		type(nickname, R.id.et_nickname, "小明");
		tap(nickname, "保存");
		waitForToast("修改成功");
		assertTrue(nickname.isFinishing());
		// Resuming the account screen is what refreshes the nickname shown there after
		// NicknameActivity finishes.
		resume(account);
		assertEquals("小明", text(account, R.id.tv_nickname));
		tap(account, "返回");
		resume(main);
		assertEquals("小明", text(main, R.id.tv_name));
		relogin();
		// After relogin the name comes from the server, so the change was saved there too.
		assertEquals("小明", MyApplication.getInstance().getUserInfo().getNickname());
	}

	@Test
	public void genderPickedInThePopup() throws Exception {
		AccountActivity account = account(login());
		assertEquals("男", text(account, R.id.tv_gender));
		// finished without a pick: the present gender is kept
		tap(account, "性别");
		// tv_finish sends the gender unchanged; the server still holds "1", shown as 男.
		popup().getContentView().findViewById(R.id.tv_finish).performClick();
		waitForToast("修改成功");
		// Reset so the next waitForToast needs a new 修改成功 and cannot match the one already shown.
		ShadowToast.reset();
		assertEquals("男", text(account, R.id.tv_gender));
		assertEquals("1", backend.store.user("1").sex);
		tap(account, "性别");
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		// tv_pick_photo is the female choice in the gender popup; picking leaves the popup open,
		// finish closes it.
		popup.getContentView().findViewById(R.id.tv_pick_photo).performClick();
		popup.getContentView().findViewById(R.id.tv_finish).performClick();
		assertFalse(popup.isShowing());
		waitForToast("修改成功");
		assertEquals("女", text(account, R.id.tv_gender));
		relogin();
		// The server now stores "0", shown as 女, as the fresh login reply shows.
		assertEquals("0", MyApplication.getInstance().getUserInfo().getSex());
	}

	/** The phone's camera and crop apps answer by writing the picture where they were told to. */
	private static void answer(Activity activity, String extra, byte[] picture) throws Exception {
		// Takes the intent the screen started for a result; the named extra holds the Uri of the
		// file the picture must be written to.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Files.write(new File(((Uri) request.intent.getParcelableExtra(extra)).getPath()).toPath(), picture);
		// RESULT_OK with no data: the screen reads the written file itself.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	private static byte[] png(int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank square of the given size; 40 and 30 give different bytes and sizes, so each
		// upload and displayed image can be told apart.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The picture the stand-in keeps as the user's avatar after "上传成功". */
	private byte[] uploaded() throws Exception {
		// Waits for this upload's toast, then resets so the next upload must produce its own.
		waitForToast("上传成功");
		ShadowToast.reset();
		// imgpath is Store.FILES followed by the upload's key; stripping the prefix gives the key
		// into uploads.
		return backend.store.uploads.get(backend.store.user("1").imgpath.substring(Store.FILES.length()));
	}

	@Test
	public void avatarFromCameraOrGalleryIsUploaded() throws Exception {
		AccountActivity account = account(login());
		byte[] photo = png(40), picked = png(30);
		// The picked picture sits in the app's external cache, where the test can write it.
		final File picture = new File(account.getExternalCacheDir(), "DCIM/p1.png");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), picked);
		// the phone's media store: its pictures, and the scan that turns the camera's file into its own Uri
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() { return true; }
			// Every query, whatever its arguments, returns two pictures, p1.png in Camera and one
			// in Pictures; values go in as id, path, folder, so the caller's projection must list
			// the columns in that order.
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[] {"1", picture.getPath(), "Camera"});
				cursor.addRow(new Object[] {"2", "/sdcard/Pictures/x.png", "Pictures"});
				return cursor;
			}
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				// Answers with a file Uri for the path given as arg, under EXTRA_STREAM.
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(account, info);
		// Registered under the media-store authority, so the app's MediaStore queries reach this
		// provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		tap(account, "头像");
		popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		// Camera first: the capture request, once answered, leads straight to a crop request.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(account).peekNextStartedActivityForResult().intent.getAction());
		answer(account, MediaStore.EXTRA_OUTPUT, photo);
		assertEquals("com.android.camera.action.CROP", shadowOf(account).peekNextStartedActivityForResult().intent.getAction());
		answer(account, "output", photo);
		// What was uploaded is the cropped output, byte for byte.
		assertArrayEquals(photo, uploaded());
		waitForImage(account, R.id.iv_user, 40);

		// from the gallery: ImageActivity lists the phone's pictures by folder
		tap(account, "头像");
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
		// The gallery is built from the pick intent here, since Robolectric does not launch
		// started activities by itself.
		ImageActivity gallery = Robolectric.buildActivity(ImageActivity.class, pick.intent).setup().get();
		ListView folders = (ListView) gallery.findViewById(R.id.lv_bucket);
		// The provider's two rows give two folders, Camera and Pictures.
		assertEquals(2, folders.getAdapter().getCount());
		folders.performItemClick(null, 0, 0);
		GridView pictures = (GridView) gallery.findViewById(R.id.gv_image);
		// Only p1.png is in the Camera folder.
		assertEquals(1, pictures.getAdapter().getCount());
		pictures.performItemClick(null, 0, 0);
		assertTrue(gallery.isFinishing());
		// Hands the gallery's result code and intent back to the account screen, as the system
		// would.
		shadowOf(account).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// The next step crops the picked file, named by its file Uri.
		assertEquals(Uri.fromFile(picture), shadowOf(account).peekNextStartedActivityForResult().intent.getData());
		answer(account, "output", picked);
		assertArrayEquals(picked, uploaded());
		waitForImage(account, R.id.iv_user, 30);
		relogin();
		// The avatar path from a fresh login equals what the server stored.
		assertEquals(backend.store.user("1").imgpath, MyApplication.getInstance().getUserInfo().getImgpath());
	}

	@Test
	public void accountShowsTheUserAndLogOutGatesTheMyTab() throws Exception {
		MainFragmentActivity main = login();
		AccountActivity account = account(main);
		assertEquals("阳光用户", text(account, R.id.tv_nickname));
		assertEquals(PHONE, text(account, R.id.tv_tel));
		assertEquals("男", text(account, R.id.tv_gender));
		waitForImage(account, R.id.iv_user, 96);
		tap(account, "退出登录");
		// Logging out closes the account screen and empties the saved user.
		assertTrue(account.isFinishing());
		assertNull(MyApplication.getInstance().getUserInfo());
		resume(main);
		assertEquals("登录/注册", text(main, R.id.tv_name));
		// While logged out, each of these rows and the title's right button opens LoginActivity
		// instead of its own screen; getNextStartedActivity consumes each intent, so every pass
		// checks only its own click.
		for (int row : new int[] {R.id.account_rel, R.id.collect_rel, R.id.rel_queue, R.id.rel_appointment, R.id.order_rel, R.id.title_right}) {
			main.findViewById(row).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
