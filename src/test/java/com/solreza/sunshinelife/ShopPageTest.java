/*
 * Opens shop pages by tapping Home's recommended list and checks what BusinessInfoActivity shows
 * and starts: details, image pager, wifi icon, the collect box, calling, the map, sharing,
 * queueing and booking, and a page whose shop does not exist. start() gives each test a fresh
 * backend and reports the device position before any activity is built. open() waits for Home's
 * four recommended rows, taps one and waits until the page names its shop, and next() consumes
 * each started intent so later checks see only newer ones. Some tests edit backend.store or log in
 * first, which changes what the page loads.
 */
package com.solreza.sunshinelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.AppointmentActivity;
import com.solreza.sunshinelife.activity.BusinessInfoActivity;
import com.solreza.sunshinelife.activity.LoginActivity;
import com.solreza.sunshinelife.activity.MainFragmentActivity;
import com.solreza.sunshinelife.activity.MapActivity;
import com.solreza.sunshinelife.activity.MyCollectActivity;
import com.solreza.sunshinelife.activity.QueueActivity;
import com.solreza.sunshinelife.entity.CollectEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;

/** The shop page opened from Home's recommended shops, and what it offers. */
@RunWith(RobolectricTestRunner.class)
public class ShopPageTest {

	/**
	 * Fresh for each test; the tests seed collects or blank an address in its store.
	 */
	private BackendServer backend;

	@Before
	public void start() throws Exception {
		backend = TestSupport.backend();
		// The position is set before any activity exists, so pages can show distances such as
		// 500m.
		TestSupport.device();
	}

	@After
	public void settleReplies() throws Exception {
		TestSupport.settle();
	}

	private static MainFragmentActivity home() {
		return Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
	}

	/** Taps Home's recommended shop in this row (0 阳光老火锅, 1 蜀香川菜馆) and waits for its page. */
	private static BusinessInfoActivity open(MainFragmentActivity main, int row) throws Exception {
		final ListView shops = (ListView) main.findViewById(R.id.listView);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Four children once Home's recommended list is laid out, since tapping earlier
				// could miss the row.
				return shops.getChildCount() == 4;
			}
		});
		shops.performItemClick(shops.getChildAt(row), row, row);
		final BusinessInfoActivity shop = TestSupport.next(main, BusinessInfoActivity.class);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page fills from a reply, and an empty name means that reply has not arrived
				// yet.
				return TestSupport.text(shop, R.id.tv_business_name).length() > 0;
			}
		});
		return shop;
	}

	private static CheckBox collectBox(BusinessInfoActivity shop) {
		return (CheckBox) shop.findViewById(R.id.cb_collect_right);
	}

	@Test
	public void shopPageShowsTheShopAndTheUsersCollectState() throws Exception {
		// Seeds a collect pairing user "1" with shop "1"; after login the first shop's box is
		// checked and the second shop's is not.
		Store.Collect collect = new Store.Collect();
		collect.userid = "1";
		collect.shopid = "1";
		backend.store.collects.add(collect);
		MainFragmentActivity main = TestSupport.login();
		BusinessInfoActivity shop = open(main, 0);
		assertEquals("阳光老火锅", TestSupport.text(shop, R.id.tv_business_name));
		assertEquals(5, ((RatingBar) shop.findViewById(R.id.rb_star)).getProgress());
		// The price here carries a per-person suffix, unlike the Service tab card.
		assertEquals("￥85/人", TestSupport.text(shop, R.id.tv_personaverage));
		// The shop's types are joined by a slash before the two spaces and the distance.
		assertEquals("火锅/美食  500m", TestSupport.text(shop, R.id.tv_business_info));
		assertEquals("0731-88880001", TestSupport.text(shop, R.id.tel_tv));
		assertEquals("阳光大道1号", TestSupport.text(shop, R.id.tv_address));
		assertEquals("营业时间：10:00 - 22:00", TestSupport.text(shop, R.id.tv_open_time));
		assertEquals(2, ((ViewPager) shop.findViewById(R.id.image_pager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.iv_wifi).getVisibility());
		assertTrue(collectBox(shop).isChecked());

		shop = open(main, 1);
		assertEquals("美食  900m", TestSupport.text(shop, R.id.tv_business_info));
		// A shop without wifi has the icon INVISIBLE rather than GONE, so the icon keeps its space
		// in the layout.
		assertEquals(View.INVISIBLE, shop.findViewById(R.id.iv_wifi).getVisibility());
		assertFalse(collectBox(shop).isChecked());
	}

	@Test
	public void collectingAShopIsKeptAndUncollectingDropsIt() throws Exception {
		BusinessInfoActivity shop = open(home(), 1);
		collectBox(shop).performClick();
		// Without a login, ticking the box opens LoginActivity instead.
		TestSupport.next(shop, LoginActivity.class);

		final MainFragmentActivity main = TestSupport.login();
		shop = open(main, 1);
		collectBox(shop).performClick();
		TestSupport.waitForToast("收藏商家成功");
		// Reopening the page loads the collect state again from the backend.
		shop = open(main, 1);
		assertTrue(collectBox(shop).isChecked());
		// The fourth tab shows the number of collects, which the test waits for as the string "1".
		main.findViewById(R.id.rl_tabfour_layout).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(TestSupport.text(main, R.id.tv_collect_count));
			}
		});
		main.findViewById(R.id.collect_rel).performClick();
		final MyCollectActivity favourites = TestSupport.next(main, MyCollectActivity.class);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first collect row is expected at position 1, and the wait ends once that
				// item is a CollectEntity.
				return ((ListView) favourites.findViewById(R.id.listView1)).getItemAtPosition(1) instanceof CollectEntity;
			}
		});
		assertEquals("蜀香川菜馆", ((CollectEntity) ((ListView) favourites.findViewById(R.id.listView1)).getItemAtPosition(1)).getShop());

		// Unticks the box on the page opened last, which must empty the backend's collects.
		collectBox(shop).performClick();
		TestSupport.waitForToast("取消收藏成功");
		assertTrue(backend.store.collects.isEmpty());
	}

	@Test
	public void callingTheShopDialsItsNumber() throws Exception {
		BusinessInfoActivity shop = open(home(), 0);
		((View) shop.findViewById(R.id.tel_tv).getParent().getParent()).performClick();
		Intent call = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0731-88880001", call.getDataString());
	}

	@Test
	public void theMapShowsTheAddressAndHandsItToTheMapApp() throws Exception {
		// Shop "2" gets an empty address, so its page must refuse the map.
		backend.store.shop("2").address = "";
		MainFragmentActivity main = home();
		BusinessInfoActivity shop = open(main, 0);
		shop.findViewById(R.id.map_rel).performClick();
		MapActivity map = TestSupport.next(shop, MapActivity.class);
		assertEquals("阳光大道1号", TestSupport.text(map, R.id.tv_map_address));
		map.openMap(null);
		Intent view = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The address is handed to a geo URI with 0,0 as coordinates and the encoded address as
		// the query.
		assertEquals("geo:0,0?q=" + Uri.encode("阳光大道1号"), view.getDataString());

		shop = open(main, 1);
		shop.findViewById(R.id.map_rel).performClick();
		assertEquals("无地址，不能定位", ShadowToast.getTextOfLatestToast());
		// No screen starts when the shop has no address.
		assertEquals(null, shadowOf(shop).getNextStartedActivity());
	}

	@Test
	public void sharingTheShopShowsTheBoardThenTheShareAnswer() throws Exception {
		BusinessInfoActivity shop = open(home(), 0);
		shop.share(null);
		ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("微信", board.getItems()[0].toString());
		board.clickOnItem(0);
		// The first share item gives a failure toast here, and the test waits for that text.
		TestSupport.waitForToast("WEIXIN 分享失败啦");
	}

	@Test
	public void queueAndBookNeedALoginThenOpenForTheShop() throws Exception {
		BusinessInfoActivity shop = open(home(), 0);
		// Without a login, queueing and booking both open LoginActivity.
		shop.queue(null);
		TestSupport.next(shop, LoginActivity.class);
		shop.appointment(null);
		TestSupport.next(shop, LoginActivity.class);

		shop = open(TestSupport.login(), 0);
		shop.queue(null);
		QueueActivity queue = TestSupport.next(shop, QueueActivity.class);
		assertEquals("1", queue.getIntent().getStringExtra("shopid"));
		shop.appointment(null);
		AppointmentActivity booking = TestSupport.next(shop, AppointmentActivity.class);
		assertEquals("1", booking.getIntent().getStringExtra("shopid"));
		assertEquals("阳光老火锅", booking.getIntent().getStringExtra("shopname"));
	}

	@Test
	public void aShopPageThatDidNotLoadOpensNothingToQueueBookOrShare() throws Exception {
		TestSupport.login();
		// Shop id 99 is not in the store, so the page's load ends in the not-found toast.
		Intent intent = new Intent().putExtra("shopid", "99");
		BusinessInfoActivity shop = Robolectric.buildActivity(BusinessInfoActivity.class, intent).setup().get();
		TestSupport.waitForToast("商家不存在");
		shop.queue(null);
		shop.appointment(null);
		// Neither queueing nor booking starts anything on a page that did not load, even when
		// logged in.
		assertEquals(null, shadowOf(shop).getNextStartedActivity());
		shop.share(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.settle();
		// Sharing still shows the board, but choosing an item leaves the not-found toast as the
		// latest one.
		assertEquals("商家不存在", ShadowToast.getTextOfLatestToast());
	}
}
