/*
 * Exercises the shop lists reached from Home's category grid, the Near tab and search, against the
 * in-process backend, comparing the shop ids a ListView holds with what backend.store seeds. Lists
 * fill asynchronously, so shows() polls the main looper until the ids match exactly and in order,
 * and row() idles before it reads child views. pick() opens a header control's popup and taps one
 * of its choices, which reloads the list under that distance or category filter. start() replaces
 * the backend before each test, so store edits reach only that test.
 */
package com.solreza.sunshinelife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.activity.AppointmentActivity;
import com.solreza.sunshinelife.activity.BusinessInfoActivity;
import com.solreza.sunshinelife.activity.CategoryListActivity;
import com.solreza.sunshinelife.activity.MainFragmentActivity;
import com.solreza.sunshinelife.activity.QueueActivity;
import com.solreza.sunshinelife.activity.SearchActivity;
import com.solreza.sunshinelife.entity.SearchEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;

/** The category list from the Home grid, the Near tab and search, with their filters. */
@RunWith(RobolectricTestRunner.class)
public class ShopListTest {

	/**
	 * Fresh for each test; the tests add shops to its store and register canned answers on it.
	 */
	private BackendServer backend;

	@Before
	public void start() throws Exception {
		backend = TestSupport.backend();
	}

	@After
	public void settleReplies() throws Exception {
		TestSupport.settle();
	}

	/** The shop ids a result list holds, in order. */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Header and footer positions hold other objects, so only SearchEntity items count as
			// results.
			if (list.getItemAtPosition(i) instanceof SearchEntity) {
				ids.add(((SearchEntity) list.getItemAtPosition(i)).getShopid());
			}
		}
		return ids;
	}

	private static void shows(final ListView list, String... shopids) throws Exception {
		final List<String> expected = Arrays.asList(shopids);
		// Polled until the list holds exactly these ids in this order; with no ids it waits for an
		// empty list, and it fails after TestSupport's ten-second limit.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ids(list));
			}
		});
	}

	/** The shown row of the list's result at this index. */
	private static View row(ListView list, int index) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only laid-out children, headers included, from the first visible
		// position, so the index is shifted by the header count and the scroll offset. Example:
		// one header and first visible 0 turn index 0 into child 1.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens the filter popup under this header control and taps its choice at this position. */
	private static void pick(Activity activity, int line, int position) {
		activity.findViewById(line).performClick();
		// The popup is created by the click, and idling lets it show before its content is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The latest popup window is the one just opened, and its listView1 holds the choices.
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView1);
		// The position is passed both as the position and as the row id.
		choices.performItemClick(choices.getChildAt(position), position, position);
	}

	/** The shop ids of this type (null: all), as the stand-in holds them. */
	private List<String> ofType(String type) {
		List<String> ids = new ArrayList<String>();
		for (Store.Shop shop : backend.store.shops) {
			// A null type keeps every shop, and otherwise a shop matches when its types list
			// contains the string, so one shop can fall in several categories. The ids keep store
			// order.
			if (type == null || shop.types.contains(type)) {
				ids.add(shop.shopid);
			}
		}
		return ids;
	}

	@Test
	public void aCategoryCellListsTheShopsOfItsTypeAndTheLastListsAll() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gv_category);
		// Eight cells: seven typed ones, then the all-shops cell last.
		assertEquals(8, grid.getChildCount());
		for (int cell : new int[] { 0, 7 }) {	// a typed cell and 全部
			grid.performItemClick(grid.getChildAt(cell), cell, cell);
			CategoryListActivity list = TestSupport.next(main, CategoryListActivity.class);
			assertEquals(text(grid.getChildAt(cell), R.id.tv_catgory_name), TestSupport.text(list, R.id.tv_title_name));
			// Cell n maps to type n + 2, so cell 0 lists the shops of type "2", while the last
			// cell passes null and expects every shop.
			List<String> expected = ofType(cell < 7 ? String.valueOf(cell + 2) : null);
			ListView results = (ListView) list.findViewById(R.id.listView1);
			shows(results, expected.toArray(new String[0]));
		}
		// a reply that carries no list is an empty last page
		TestSupport.answer(backend, "SearchType", "{\"code\":\"200\",\"message\":\"成功\"}");
		// SearchType now answers code 200 with no list, and the new list must end up with no rows
		// instead of failing.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		CategoryListActivity none = TestSupport.next(main, CategoryListActivity.class);
		// Settles the reply first, because an empty list would already match before the reply
		// arrives.
		TestSupport.settle();
		shows((ListView) none.findViewById(R.id.listView1));
	}

	@Test
	public void categoryListFiltersLoadsMoreAndOpensShopQueueAndBooking() throws Exception {
		// Copies shop "7" through a Gson round trip, giving ids 100 to 107 of type "2" after the
		// seeded shops. With the five seeded shops of that type, this makes 13, more than one page
		// of ten.
		for (int i = 0; i < 8; i++) {	// 13 shops of 美食 in all, the added ones furthest
			Store.Shop copy = new Gson().fromJson(new Gson().toJson(backend.store.shop("7")), Store.Shop.class);
			copy.shopid = String.valueOf(100 + i);
			copy.types = Arrays.asList("2");
			backend.store.shops.add(copy);
		}
		MainFragmentActivity main = TestSupport.login();
		GridView grid = (GridView) main.findViewById(R.id.gv_category);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		CategoryListActivity category = TestSupport.next(main, CategoryListActivity.class);
		final ListView list = (ListView) category.findViewById(R.id.listView1);
		// First page: ten ids, the five seeded shops, then 100 to 104.
		shows(list, "1", "2", "3", "4", "5", "100", "101", "102", "103", "104");
		assertEquals("火锅  500m", text(row(list, 0), R.id.business_info_tv));
		// The adapter's last position is the load-more footer. The later GONE check on this same
		// view relies on getView returning the footer the list shows.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("查看更多", ((TextView) footer.getChildAt(0)).getText().toString());
		footer.getChildAt(0).performClick();
		// The second page adds the remaining three, 105 to 107, after which the footer button is
		// hidden.
		shows(list, "1", "2", "3", "4", "5", "100", "101", "102", "103", "104", "105", "106", "107");
		assertEquals(View.GONE, footer.getChildAt(0).getVisibility());

		// Distance choice 1 is 1.0 km, which leaves shops 1 and 2 (500 m and 900 m).
		pick(category, R.id.line_near, 1);
		shows(list, "1", "2");
		assertEquals("1.0 km", TestSupport.text(category, R.id.near));
		// Category choice 2 narrows the list to shop 1 while the distance filter stays in force.
		pick(category, R.id.line_category, 2);
		shows(list, "1");
		assertEquals("火锅", TestSupport.text(category, R.id.category));

		// The row, its queue button and its booking button each start a screen for shop 1, and
		// next() consumes each started intent in turn.
		row(list, 0).performClick();
		assertEquals("1", TestSupport.next(category, BusinessInfoActivity.class).getIntent().getStringExtra("shopid"));
		row(list, 0).findViewById(R.id.btn_queue).performClick();
		assertEquals("1", TestSupport.next(category, QueueActivity.class).getIntent().getStringExtra("shopid"));
		row(list, 0).findViewById(R.id.btn_appointment).performClick();
		assertEquals("阳光老火锅", TestSupport.next(category, AppointmentActivity.class).getIntent().getStringExtra("shopname"));
	}

	@Test
	public void nearTabListsTheShopsNearThePositionWithFilters() throws Exception {
		// The position is reported before the activity is built, so the Near tab's request goes
		// out around TestSupport's point.
		TestSupport.device();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.rl_tabthree_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		// All seven seeded shops, in the order the backend returns them.
		shows(list, "1", "2", "3", "4", "5", "6", "7");
		assertEquals("火锅  500m", text(row(list, 0), R.id.business_info_tv));
		assertEquals("美食  900m", text(row(list, 1), R.id.business_info_tv));
		// Distance choice 2 is 3.0 km, which keeps shops 1 to 4.
		pick(main, R.id.line_near, 2);
		shows(list, "1", "2", "3", "4");
		assertEquals("3.0 km", TestSupport.text(main, R.id.near));
		// Category choice 8 leaves shop 3 while the 3.0 km filter still applies.
		pick(main, R.id.line_category, 8);
		shows(list, "3");
		assertEquals("海鲜", TestSupport.text(main, R.id.category));
		row(list, 0).performClick();
		assertEquals("3", TestSupport.next(main, BusinessInfoActivity.class).getIntent().getStringExtra("shopid"));
	}

	/** Search starts before the device knows its position (it sends lng and lat 0), then with it. */
	@Test
	public void searchShowsHotTermsAndListsShopsByNameOrProductWithFilters() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.tv_main_search).performClick();
		final SearchActivity search = TestSupport.next(main, SearchActivity.class);
		final GridView hot = (GridView) search.findViewById(R.id.myGridView);
		// Hot terms arrive by a reply, and five laid-out cells mean that reply is shown.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getChildCount() == 5;
			}
		});
		assertEquals("火锅", text(hot.getChildAt(0), R.id.tv_hot_name));

		// With nothing typed, search shows only a prompt toast.
		search.search(null);
		assertEquals("请输入商家或者商品名称~", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) search.findViewById(R.id.listView);
		((EditText) search.findViewById(R.id.et_main_search)).setText("鱼");
		search.search(null);
		shows(list, "2", "3");
		// No position has been reported yet, so the row shows its category without a distance, and
		// the hot-term panel hides once results show.
		assertEquals("美食", text(row(list, 0), R.id.business_info_tv));
		assertEquals(View.GONE, search.findViewById(R.id.hot_line).getVisibility());

		((EditText) search.findViewById(R.id.et_main_search)).setText("海鲜");
		// Reporting the position now makes later rows carry a distance, such as 1km.
		TestSupport.device();
		search.search(null);
		shows(list, "3");
		assertEquals("海鲜  1km", text(row(list, 0), R.id.business_info_tv));
		((EditText) search.findViewById(R.id.et_main_search)).setText("鱼");
		// Picking a filter reruns the current text, which is again 鱼, and within 1.0 km only shop
		// 2 matches.
		pick(search, R.id.line_near, 1);
		shows(list, "2");
		assertEquals("美食  900m", text(row(list, 0), R.id.business_info_tv));
		// The row also lists the shop's matching products, and the first one named here contains
		// the search term.
		assertEquals("水煮鱼", text(((ViewGroup) row(list, 0).findViewById(R.id.myListView)).getChildAt(0), R.id.tv_food_name));
		// Distance choice 0 lifts that filter, so category choice 8 alone leaves shop 3.
		pick(search, R.id.line_near, 0);
		pick(search, R.id.line_category, 8);
		shows(list, "3");
	}
}
