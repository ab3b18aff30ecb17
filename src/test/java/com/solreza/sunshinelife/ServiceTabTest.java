/*
 * Drives the main screen's Service tab under Robolectric against the in-process backend from
 * TestSupport. It checks the shop card and its four shop labels, that tapping a label swaps that
 * label's shop with the card's shop, and that a refusal arriving after the tab has been left
 * raises no toast. Each test sets up the backend before it builds MainFragmentActivity, and
 * showService polls the main looper until the card is filled.
 */
package com.solreza.sunshinelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.RatingBar;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.MainFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Store;

/** The Service tab's card and labels of the shops nearest the point it sends. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {

	/**
	 * Each test assigns this before it calls showService, which reads it.
	 */
	private MainFragmentActivity main;

	@After
	public void settleReplies() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void nearestShopInCardNextFourAsLabelsThatSwap() throws Exception {
		// Kept so the test can later cut the shop list, which changes what the backend returns on
		// the tab's next load.
		Store store = TestSupport.backend().store;
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Returns only once the card names this shop and label 1 has text, so the asserts below do
		// not race the reply.
		showService("阳光老火锅");
		assertEquals(View.VISIBLE, main.findViewById(R.id.business_wifi).getVisibility());
		// The RatingBar's progress is compared, not its rating.
		assertEquals(5, ((RatingBar) main.findViewById(R.id.rb_star)).getProgress());
		assertEquals("￥85元", TestSupport.text(main, R.id.tv_personaverage));
		// Category and distance are joined by two spaces, and 500 m is shown in metres.
		assertEquals("火锅  500m", TestSupport.text(main, R.id.tv_business_info));
		assertEquals("蜀香川菜馆", TestSupport.text(main, R.id.tv_shop_1));
		assertEquals("渔港海鲜", TestSupport.text(main, R.id.tv_shop_2));
		assertEquals("蓝湾咖啡西餐", TestSupport.text(main, R.id.tv_shop_3));
		assertEquals("老街烧烤", TestSupport.text(main, R.id.tv_shop_4));

		// Tapping a label moves its shop into the card and puts the card's former shop into that
		// label, so label 1 now names the previous card shop.
		main.findViewById(R.id.tv_shop_1).performClick();
		assertEquals("蜀香川菜馆", TestSupport.text(main, R.id.tv_business_name));
		assertEquals("阳光老火锅", TestSupport.text(main, R.id.tv_shop_1));
		assertEquals(View.GONE, main.findViewById(R.id.business_wifi).getVisibility());
		assertEquals("美食  900m", TestSupport.text(main, R.id.tv_business_info));
		// The third label now takes the card's shop, and the new shop's distance shows as 2km, in
		// kilometres.
		main.findViewById(R.id.tv_shop_3).performClick();
		assertEquals("蓝湾咖啡西餐", TestSupport.text(main, R.id.tv_business_name));
		assertEquals("蜀香川菜馆", TestSupport.text(main, R.id.tv_shop_3));
		// Wifi visibility follows the shop in the card: it is gone for the second shop and shown
		// again for the third.
		assertEquals(View.VISIBLE, main.findViewById(R.id.business_wifi).getVisibility());
		assertEquals("咖啡  2km", TestSupport.text(main, R.id.tv_business_info));

		// with two shops about, three labels have none; the tab reloads each time it is shown
		store.shops.subList(2, store.shops.size()).clear();
		// Switching to the first tab and back makes the Service tab load again, now from only two
		// shops, and idling lets the tab switch run before showService taps.
		main.findViewById(R.id.rl_tabone_layout).performClick();
		TestSupport.idle(100);
		showService("阳光老火锅");
		assertEquals("蜀香川菜馆", TestSupport.text(main, R.id.tv_shop_1));
		// With only one other shop, the labels without a shop hold this placeholder text.
		assertEquals("附近没有商铺", TestSupport.text(main, R.id.tv_shop_2));
		assertEquals("附近没有商铺", TestSupport.text(main, R.id.tv_shop_4));
	}

	@Test
	public void serviceTabLeftBeforeTheServerRefusesShowsNoToast() throws Exception {
		// The ServiceIndex action is registered before the activity starts, so even its first
		// request gets a code 400 reply carrying a message that could be toasted.
		TestSupport.answer(TestSupport.backend(), "ServiceIndex", "{\"code\":\"400\",\"message\":\"服务繁忙\"}");
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Clears toasts from start-up, so the final check sees only what follows the tab switches.
		ShadowToast.reset();
		main.findViewById(R.id.rl_tabtwo_layout).performClick();
		// Commits the fragment switch at once instead of leaving it to the looper, so the tab is
		// shown and then left before any reply is handled.
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.rl_tabone_layout).performClick();
		main.getSupportFragmentManager().executePendingTransactions();	// hidden, the tab removes itself
		// Lets the refused reply arrive while the tab is gone.
		TestSupport.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private void showService(final String first) throws Exception {
		main.findViewById(R.id.rl_tabtwo_layout).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View name = main.findViewById(R.id.tv_business_name);
				// findViewById gives null until the tab's layout is in the activity, and the null
				// check keeps text() from failing meanwhile.
				return name != null && first.equals(TestSupport.text(main, R.id.tv_business_name))
						&& TestSupport.text(main, R.id.tv_shop_1).length() > 0;
			}
		});
	}
}
