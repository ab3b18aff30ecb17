/*
 * Exercises the My tab's screens against a fresh backend for each test, checking both what reaches
 * the server's store and what the screens show. myTab switches a main activity to the fourth tab,
 * loggedOut does the same for an activity started without login, and about opens the About screen
 * from the tab. login, tap, next and the wait helpers come from TestSupport through a static
 * import. Data is put into backend.store before a screen loads it, and settle runs after each
 * test.
 */
package com.solreza.sunshinelife;

import static com.solreza.sunshinelife.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.activity.AboutAcitivity;
import com.solreza.sunshinelife.activity.BusinessInfoActivity;
import com.solreza.sunshinelife.activity.FeedbackActivity;
import com.solreza.sunshinelife.activity.LoginActivity;
import com.solreza.sunshinelife.activity.MainFragmentActivity;
import com.solreza.sunshinelife.activity.MessageActivity;
import com.solreza.sunshinelife.activity.MyCollectActivity;
import com.solreza.sunshinelife.entity.CollectEntity;
import com.solreza.sunshinelife.util.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;

/** Feedback, about and update, messages, favourites, the My tab and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	private BackendServer backend;

	@Before
	public void start() throws Exception {
		backend = backend();
	}

	@After
	public void settleReplies() throws Exception {
		settle();
	}

	private static MainFragmentActivity myTab(MainFragmentActivity main) throws Exception {
		main.findViewById(R.id.rl_tabfour_layout).performClick();
		// Idles 100 ms so the tab switch finishes.
		idle(100);
		return main;
	}

	private static MainFragmentActivity loggedOut() throws Exception {
		return myTab(Robolectric.buildActivity(MainFragmentActivity.class).setup().get());
	}

	private static AboutAcitivity about(MainFragmentActivity main) {
		main.findViewById(R.id.about_rel).performClick();
		return next(main, AboutAcitivity.class);
	}

	@Test
	public void feedbackIsStoredByTheStandIn() throws Exception {
		AboutAcitivity about = about(loggedOut());
		tap(about, "意见反馈");
		FeedbackActivity feedback = next(about, FeedbackActivity.class);
		// While logged out, submitting opens LoginActivity. After login(), an empty submit gives a
		// prompt toast, and real text is stored under user 1's id before the screen closes.
		tap(feedback, "提交");
		next(feedback, LoginActivity.class);
		login();
		tap(feedback, "提交");
		assertEquals("请输入您要反馈的问题", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加外卖");
		tap(feedback, "提交");
		waitForToast("意见反馈成功，感谢您的参与，谢谢。");
		assertTrue(feedback.isFinishing());
		assertEquals("希望增加外卖", backend.store.feedbacks.get(0).content);
		assertEquals("1", backend.store.feedbacks.get(0).userid);
	}

	@Test
	public void aboutShowsTheVersionAndUpdatesFromTheStandIn() throws Exception {
		final AboutAcitivity about = about(loggedOut());
		// The label shows V1.0 and the server offers 1.1, so the check shows an upgrade dialog
		// whose negative button starts the download.
		assertEquals("V1.0", text(about, R.id.tv_version));
		tap(about, "检查更新");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本V1.1", shadowOf(dialog).getMessage().toString());
		assertEquals("立即升级", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Waits for the install intent, which is started once the download completes.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(about).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must match the apk under stubs/backend/files byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/sunshinelife-1.1.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// Notification 0 holds the completion text, and its custom view shows 100%.
		Notification done = shadowOf((NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("下载完成, 点击安装。", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		View progress = done.contentView.apply(about, null);
		assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());

		// With the server's version set to 1.0, the check reports that the app is up to date.
		backend.store.version.name = "1.0";
		tap(about, "检查更新");
		waitForToast("当前已经是最新版本");
	}

	@Test
	public void messagesOfTheUserFromTheStandIn() throws Exception {
		MainFragmentActivity main = myTab(login());
		// The message is added after login but before MessageActivity opens, so it is loaded. The
		// list then holds four rows, with the new message first.
		backend.store.addMessage("1", "新店开业", "蓝湾咖啡开业八折");
		main.findViewById(R.id.title_right).performClick();
		MessageActivity messages = next(main, MessageActivity.class);
		final ListView list = (ListView) messages.findViewById(R.id.listView1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 4;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新店开业", ((TextView) row.findViewById(R.id.tv_message_title)).getText().toString());
		assertEquals("蓝湾咖啡开业八折", ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());
		// With no messages left, reopening the screen shows the 暂无消息 toast.
		backend.store.messages.clear();
		main.findViewById(R.id.title_right).performClick();
		next(main, MessageActivity.class);
		waitForToast("暂无消息");
	}

	@Test
	public void favouritesArePaged() throws Exception {
		// 12 favourites in the stand-in's store, shop 2 the oldest: two pages
		for (int i = 0; i < 12; i++) {
			Store.Collect collect = new Store.Collect();
			collect.userid = "1";
			collect.shopid = "2";
			// Every favourite after the first points at a new shop. A Gson round trip copies shop
			// 7 and gives the copy the id "9" + i, from "91" to "911", so all twelve shop ids
			// differ.
			if (i > 0) {
				Store.Shop more = new Gson().fromJson(new Gson().toJson(backend.store.shop("7")), Store.Shop.class);
				more.shopid = collect.shopid = "9" + i;
				backend.store.shops.add(more);
			}
			backend.store.collects.add(collect);
		}
		final MainFragmentActivity main = login();
		myTab(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.tv_collect_count).equals("12");
			}
		});
		main.findViewById(R.id.collect_rel).performClick();
		final MyCollectActivity collected = next(main, MyCollectActivity.class);
		final ListView list = (ListView) collected.findViewById(R.id.listView1);
		final HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first page holds ten of the twelve favourites.
				return rows.getWrappedAdapter().getCount() == 10;
			}
		});
		// The footer's first child is the more button, which is visible while a page remains.
		TextView more = (TextView) ((ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getWrappedAdapter().getCount() == 12;
			}
		});
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 12; i++) {
			ids.add(((CollectEntity) rows.getWrappedAdapter().getItem(i)).getShopid());
		}
		// No favourite repeats across the two pages, and the more button hides once all of them
		// are loaded.
		assertEquals(12, ids.size());
		assertEquals(View.GONE, more.getVisibility());
		// Shop 2 was added first and comes last.
		assertEquals("2", ((CollectEntity) rows.getWrappedAdapter().getItem(11)).getShopid());
		// List position 12 is wrapped item 11, one header row ahead of it, so the click opens shop
		// 2.
		list.performItemClick(null, 12, 0);
		Intent open = shadowOf(collected).getNextStartedActivity();
		assertEquals(BusinessInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("shopid"));
	}

	@Test
	public void myTabShowsTheUserAndTheirCountsOrInvitesToLogIn() throws Exception {
		// One ticket, two bookings and one favourite for user 1 should show as 1, 2 and 1 in the
		// tab's counters.
		Store.Ticket ticket = new Store.Ticket();
		ticket.userid = "1";
		ticket.shopid = "1";
		backend.store.tickets.add(ticket);
		for (int i = 0; i < 2; i++) {
			Store.Booking booking = new Store.Booking();
			booking.userid = "1";
			backend.store.bookings.add(booking);
		}
		Store.Collect collect = new Store.Collect();
		collect.userid = "1";
		collect.shopid = "3";
		backend.store.collects.add(collect);
		final MainFragmentActivity main = myTab(login());
		assertEquals("阳光用户", text(main, R.id.tv_name));
		assertEquals("您已经完善资料", text(main, R.id.tv_name_content));
		waitForImage(main, R.id.user_left, 64);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.tv_queue_count).equals("1") && text(main, R.id.tv_appointment_count).equals("2")
						&& text(main, R.id.tv_collect_count).equals("1");
			}
		});

		// After the stored user is cleared, resuming shows the logged-out text and the default tx
		// avatar.
		MyApplication.getInstance().clearUserInfo();
		resume(main);
		assertEquals("登录/注册", text(main, R.id.tv_name));
		assertEquals("登录后可享受更多服务", text(main, R.id.tv_name_content));
		assertEquals(R.drawable.tx, shadowOf(((ImageView) main.findViewById(R.id.user_left)).getDrawable()).getCreatedFromResId());

		// The second user has only a nickname, so logging in as them shows the prompt to complete
		// the profile.
		Store.User user = new Store.User();
		user.id = "2";
		user.phone = "13900000002";
		user.pwd = "x";
		user.nickname = "新用户";
		backend.store.users.add(user);
		MainFragmentActivity second = myTab(login(user.phone, user.pwd));
		assertEquals("新用户", text(second, R.id.tv_name));
		assertEquals("您还没有完善资料", text(second, R.id.tv_name_content));
	}

	@Test
	public void shareBoardOffersWeChatAndMomentsWithoutAClient() throws Exception {
		MainFragmentActivity main = loggedOut();
		main.findViewById(R.id.invitation_rel).performClick();
		ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The board lists 微信 first and 微信朋友圈 second. Choosing the first ends in the WEIXIN failure
		// toast, since no WeChat client is present.
		assertEquals("微信", board.getItems()[0].toString());
		assertEquals("微信朋友圈", board.getItems()[1].toString());
		board.clickOnItem(0);
		waitForToast("WEIXIN 分享失败啦");
	}
}
