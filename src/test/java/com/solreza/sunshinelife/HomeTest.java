/*
 * Checks the Home tab against the backend from TestSupport, with the device position and city set
 * up before the main activity starts. launch waits through loaded until three banners and four
 * shop rows are shown, so every test starts from that state, and settleReplies drains replies
 * afterwards. row reads a text field from a shop row on screen. tapBanner taps the visible page of
 * the looping banner pager, and the tests use both to follow banners and shops to the pages they
 * open.
 */
package com.solreza.sunshinelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.BusinessInfoActivity;
import com.solreza.sunshinelife.activity.MainFragmentActivity;
import com.solreza.sunshinelife.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import backend.Store;

/** The device's position and city, and the Home tab's banners, shops and refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private BackendServer backend;
	private MainFragmentActivity main;
	private ListView shops;
	private ViewPager banners;

	@Before
	public void launch() throws Exception {
		backend = TestSupport.backend();
		TestSupport.device();
		// The activity is built only after TestSupport.device(), so the distances and city it
		// shows come from that setup.
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		shops = (ListView) main.findViewById(R.id.listView);
		banners = (ViewPager) main.findViewById(R.id.image_pager);
		loaded(3, 4);
	}

	@After
	public void settleReplies() throws Exception {
		TestSupport.settle();
	}

	/** Waits until Home shows this many banners and shops. */
	private void loaded(final int bannerCount, final int shopCount) throws Exception {
		// Shops are counted by laid-out child views, because row reads rows with getChildAt.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banners.getAdapter() != null && banners.getAdapter().getCount() == bannerCount
						&& shops.getAdapter() != null && shops.getChildCount() == shopCount;
			}
		});
	}

	private String row(int position, int id) {
		// position must be a row currently laid out on screen, or getChildAt returns null.
		return ((TextView) shops.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheDeviceCityAndDistancesFromItsPosition() {
		assertEquals(TestSupport.CITY, TestSupport.text(main, R.id.current_city));
		// Each row joins the shop type and its distance from the device, with two spaces between
		// them.
		assertEquals("火锅  500m", row(0, R.id.business_info_tv));
		assertEquals("美食  900m", row(1, R.id.business_info_tv));
	}

	/** Taps the banner page at this real position, as shown in the looping pager. */
	private void tapBanner(int position) {
		// The pager keeps a copy at each end, so real banner p sits at item p + 1; for example,
		// banner 0 is at item 1.
		banners.setCurrentItem(position + 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < banners.getChildCount(); i++) {
			View page = banners.getChildAt(i);
			// The page whose left edge equals the pager's scroll offset is the one on screen, and
			// only that page's image is clicked.
			if (page.getLeft() == banners.getScrollX()) {
				page.findViewById(R.id.gallery_image_item_image).performClick();
			}
		}
	}

	@Test
	public void aShopBannerOpensItsShopAndAWebBannerItsPage() {
		// Banner 2 opens shop 3 and banner 0 opens shop 1. Banner 1 is a web banner and loads its
		// page in WebViewActivity.
		tapBanner(2);
		assertEquals("3", TestSupport.next(main, BusinessInfoActivity.class).getIntent().getStringExtra("shopid"));
		tapBanner(0);
		assertEquals("1", TestSupport.next(main, BusinessInfoActivity.class).getIntent().getStringExtra("shopid"));
		tapBanner(1);
		WebViewActivity web = TestSupport.next(main, WebViewActivity.class);
		assertEquals("http://203.0.113.10:8080/files/about.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// round and round: the pager holds no more pages than it has, the three and a copy at each end
		for (int i = 0; i < 12; i++) {
			// Moves through items 1, 2 and 3 in turn, four rounds in all.
			banners.setCurrentItem(1 + i % 3, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(banners.getChildCount() <= 5);
	}

	@Test
	public void homeClosedBeforeItsRequestsFailShowsNoToast() throws Exception {
		final CountDownLatch closed = new CountDownLatch(1);
		// Every request now waits on the latch and then fails with a 500, so Home's requests are
		// still pending when the activity is destroyed.
		backend.server.removeContext("/");
		backend.server.createContext("/", exchange -> {
			try {
				closed.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		// Clears earlier toasts, so any toast found later came from the failed replies.
		ShadowToast.reset();
		Robolectric.buildActivity(MainFragmentActivity.class).setup().pause().stop().destroy();
		// The latch is released only after destroy, so the failures arrive after the screen is
		// gone.
		closed.countDown();
		TestSupport.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendedShopsShowTheirDetailsAndOpenTheirPage() {
		assertEquals("阳光老火锅", row(0, R.id.business_name_tv));
		assertEquals("￥85/人", row(0, R.id.business_xf_tv));
		assertEquals("老街烧烤", row(3, R.id.business_name_tv));
		assertEquals("烧烤  4km", row(3, R.id.business_info_tv));
		// Clicking row 3, with position and id both 3, opens shop 5.
		shops.performItemClick(shops.getChildAt(3), 3, 3);
		BusinessInfoActivity shop = TestSupport.next(main, BusinessInfoActivity.class);
		assertEquals("5", shop.getIntent().getStringExtra("shopid"));
	}

	@Test
	public void pullingHomeDownReloadsBannersAndShops() throws Exception {
		// One added banner and shop 4 marked as recommended should give four banners and five
		// shops after the refresh.
		Store store = backend.store;
		Store.Banner banner = new Store.Banner();
		banner.img = Store.FILES + "banner1.png";
		banner.type = "1";
		banner.shopid = "2";
		banner.url = "";
		store.banners.add(banner);
		store.shop("4").recommended = true;
		// a finger pulls Home down from its top by 350 px and lets go
		View swipe = main.findViewById(R.id.swipeRefreshLayout);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 50, moves to 80, 150 and 400, and lifts at 400, always at x
		// 100 and 20 ms apart.
		float[] ys = { 50, 80, 150, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
		}
		loaded(4, 5);
		assertEquals("蓝湾咖啡西餐", row(3, R.id.business_name_tv));
	}
}
