/*
 * Drives the app's table-ordering screens end to end under Robolectric, against an in-process HTTP
 * backend whose Store the tests also read and seed directly. Before each test, serviceTab logs in
 * and opens the service tab; settleReplies calls TestSupport.settle after it. Each test walks
 * screens by clicking views and building the activity each screen starts, then checks both the UI
 * text and the Store's cart, orders and payments. Replies arrive asynchronously, so every step
 * that depends on one polls with waitFor before asserting. The helpers chain as sureTable,
 * chooseTable, submitTable, menu and tap, then confirm, and seatOrder runs that whole chain for
 * tests that only need an existing order.
 */
package com.solreza.sunshinelife;

import static com.solreza.sunshinelife.TestSupport.text;
import static com.solreza.sunshinelife.TestSupport.waitFor;
import static com.solreza.sunshinelife.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.AppointmentActivity;
import com.solreza.sunshinelife.activity.BusinessInfoActivity;
import com.solreza.sunshinelife.activity.CallActivity;
import com.solreza.sunshinelife.activity.ConfirmOrderActivity;
import com.solreza.sunshinelife.activity.MainFragmentActivity;
import com.solreza.sunshinelife.activity.MyAppointmentActivity;
import com.solreza.sunshinelife.activity.MyOrderActivity;
import com.solreza.sunshinelife.activity.MyOrderInfoActivity;
import com.solreza.sunshinelife.activity.MyQueueActivity;
import com.solreza.sunshinelife.activity.OrderingActivity;
import com.solreza.sunshinelife.activity.PayforActivity;
import com.solreza.sunshinelife.activity.QueueActivity;
import com.solreza.sunshinelife.activity.QueueNotOrderActivity;
import com.solreza.sunshinelife.activity.SureTableActivity;
import com.solreza.sunshinelife.entity.NoPayEntity;
import com.solreza.sunshinelife.util.MyApplication;
import com.solreza.sunshinelife.util.PayUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import com.sun.net.httpserver.HttpContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import backend.BackendServer;
import backend.Store;

/** Order at a table, menu and cart, confirm, pay, pre-order, my orders, call for service. */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

	/**
	 * Rebuilt for every test by serviceTab. The store is the backend's data, which the HTTP server
	 * changes on its own threads; that is why lists scanned here are read inside
	 * synchronized(store).
	 */
	private BackendServer backend;
	private Store store;
	private MainFragmentActivity main;

	@Before
	public void serviceTab() throws Exception {
		backend = TestSupport.backend();
		store = backend.store;
		main = TestSupport.login();
		tab(R.id.rl_tabtwo_layout);
	}

	@After
	public void settleReplies() throws Exception {
		TestSupport.settle();
	}

	/**
	 * Clicks a bottom-tab row and waits for a view that only the opened tab shows: the shop name
	 * once the service tab's nearest shop has loaded, or otherwise the order row of the My tab.
	 */
	private void tab(int row) throws Exception {
		main.findViewById(row).performClick();
		if (row == R.id.rl_tabtwo_layout)
			waitFor(() -> "阳光老火锅".equals(text(main, R.id.tv_business_name)));
		else
			waitFor(() -> main.findViewById(R.id.order_rel) != null);
	}

	/** Waits until {@code from} has started an activity, then builds it (as the phone would). */
	static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
		// Peeking does not consume the started intent, so it is still there for TestSupport.next
		// to build the activity from.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return TestSupport.next(from, type);
	}

	/** Clicks the row around the view with this id (the rows carry android:onClick or the listener). */
	static void clickRow(Activity a, int id) {
		((View) a.findViewById(id).getParent()).performClick();
	}

	/** Picks choice i of the list in the popup shown last, once its choices have loaded. */
	static void pick(int listId, int i) throws Exception {
		// The person-count and table-type choices open in a PopupWindow, so the list is looked up
		// through the most recent popup rather than the activity.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pop.getContentView().findViewById(listId);
		// The choices may come from a reply, so this waits until position i exists. The click
		// passes no view and uses i as both position and id.
		waitFor(() -> lv.getAdapter().getCount() > i);
		lv.performItemClick(null, i, i);
	}

	/**
	 * Reads text within any view, such as a list row, not only within an activity.
	 */
	static String t(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The view showing exactly this text in v's tree, or null. */
	static TextView find(View v, String text) {
		// Depth-first search in child order that returns the first exact, whole-string match; a
		// view that only contains the text as part of its string does not count.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The laid-out row of a list that shows this text. */
	static View row(ViewGroup list, String text) throws Exception {
		// Once some laid-out descendant shows the text, the loop scans the direct children and
		// returns the one whose subtree holds it. The loop ends because the match found by waitFor
		// lies under one of those children.
		waitFor(() -> find(list, text) != null);
		for (int i = 0;; i++)
			if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
	}

	/** Whether the table row showing name is there and carries the chosen mark. */
	static boolean marked(ListView tables, String name) {
		// Goes from the name's TextView up to its row and compares the resource id the row's check
		// image was created from with the selected icon. A name that is not laid out counts as
		// unmarked.
		TextView row = find(tables, name);
		return row != null && shadowOf(((ImageView) ((View) row.getParent()).findViewById(R.id.iv_table_check))
				.getDrawable()).getCreatedFromResId() == R.drawable.icon_right_selected;
	}

	/** The count of a product's line in the user's cart on the stand-in, or null. */
	private String cart(String productid) {
		// Returns the line count as text, or null when the product has no line. tap relies on that
		// null to wait for a line to be removed.
		synchronized (store) {
			for (Store.CartLine l : store.cart)
				if (l.productid.equals(productid)) return l.count;
			return null;
		}
	}

	/** Taps + or − in the row of a list that shows name, until the stand-in's cart line has count (null: none). */
	private void tap(ViewGroup list, String name, int button, String productid, String count) throws Exception {
		// Success is judged by the backend's cart, not by the screen. For example, pressing − on a
		// line of 1 ends when cart(productid) becomes null.
		row(list, name).findViewById(button).performClick();
		waitFor(() -> Objects.equals(count, cart(productid)));
	}

	/**
	 * Asserts that exactly one order exists, so it only suits tests that never seed extra orders
	 * (myOrders, which adds ten, does not call it).
	 */
	private Store.Order order() {
		synchronized (store) {
			assertEquals(1, store.orders.size());
			return store.orders.get(0);
		}
	}

	/** Service tab → btn_ordering → the table screen of the nearest shop, 阳光老火锅. */
	private SureTableActivity sureTable() throws Exception {
		main.findViewById(R.id.btn_ordering).performClick();
		return started(main, SureTableActivity.class);
	}

	/** 4 persons, 卡台 and the first free table (A1). */
	private void chooseTable(SureTableActivity sure) throws Exception {
		// Index 3 of the person list shows "4". The person count must be chosen before the table
		// type (orderAtATable shows the toast otherwise), and picking type 0 then selects the
		// first free table on its own.
		clickRow(sure, R.id.tv_person_count);
		pick(R.id.lv_person_count, 3);
		waitFor(() -> "4".equals(text(sure, R.id.tv_person_count)));
		clickRow(sure, R.id.tv_table_type);
		pick(R.id.lv_table_type, 0);
		waitFor(() -> "A1,4人".equals(text(sure, R.id.tv_content)));
	}

	private static void submitTable(SureTableActivity sure) {
		// The submit control is reached as the last child of the screen's root view rather than by
		// an id.
		ViewGroup root = (ViewGroup) sure.findViewById(R.id.main);
		root.getChildAt(root.getChildCount() - 1).performClick();
	}

	/** The menu, once it and the cart (whose reply resets the bar's totals) are loaded. */
	static ExpandableListView menu(OrderingActivity ordering) throws Exception {
		// A laid-out child means the menu has loaded. settle then lets the cart reply land,
		// because that reply resets the bar's totals and would otherwise overwrite totals after a
		// later tap.
		ExpandableListView menu = (ExpandableListView) ordering.findViewById(R.id.ordering_content);
		waitFor(() -> menu.getChildCount() > 0);
		TestSupport.settle();
		return menu;
	}

	/** Menu → 选好了 → the confirm screen with the cart loaded → 提交 → the payment screen. */
	private PayforActivity confirm(Activity from) throws Exception {
		// Submit is only clicked after the confirm list shows the cart's lines.
		ConfirmOrderActivity confirm = started(from, ConfirmOrderActivity.class);
		ListView lines = (ListView) confirm.findViewById(R.id.listView);
		waitFor(() -> lines.getAdapter().getCount() > 0);
		confirm.findViewById(R.id.submit).performClick();
		return started(confirm, PayforActivity.class);
	}

	/** A seat order of 鸳鸯锅底 and 麻辣锅底 at table A1, through the screens. */
	private PayforActivity seatOrder() throws Exception {
		SureTableActivity sure = sureTable();
		chooseTable(sure);
		submitTable(sure);
		OrderingActivity ordering = started(sure, OrderingActivity.class);
		ExpandableListView menu = menu(ordering);
		tap(menu, "鸳鸯锅底", R.id.iv_add, "101", "1");
		tap(menu, "麻辣锅底", R.id.iv_add, "102", "1");
		ordering.findViewById(R.id.submit).performClick();
		return confirm(ordering);
	}

	/** Service tab → btn_phone_pay → the detail of the unfinished order at that shop. */
	private MyOrderInfoActivity phonePay() throws Exception {
		main.findViewById(R.id.btn_phone_pay).performClick();
		MyOrderInfoActivity info = started(main, MyOrderInfoActivity.class);
		// The detail fills in from a reply, so an empty order id means it has not loaded yet.
		waitFor(() -> !text(info, R.id.tv_order_id).isEmpty());
		return info;
	}

	/** Shop 1's queue (as its shop page opens it) → 4 persons → 排队 → the ticket screen. */
	private QueueNotOrderActivity ticket() throws Exception {
		// Builds the queue screen directly with the two extras a shop page passes; setup() takes
		// it through create, start and resume.
		Intent intent = new Intent(main, QueueActivity.class).putExtra("shopid", "1").putExtra("shopname", "阳光老火锅");
		QueueActivity queue = Robolectric.buildActivity(QueueActivity.class, intent).setup().get();
		clickRow(queue, R.id.tv_person_count);
		pick(R.id.lv_person_count, 3);
		waitFor(() -> "4".equals(text(queue, R.id.tv_person_count)));
		queue.findViewById(R.id.submit).performClick();
		return started(queue, QueueNotOrderActivity.class);
	}

	/** My tab → My tickets, My bookings or My orders, once its list has loaded. */
	private <T extends Activity> T my(int row, Class<T> type) throws Exception {
		// Lists here carry a header and a footer row (myOrders counts 12 for ten orders), so a
		// count above 2 means at least one real row has arrived.
		tab(R.id.rl_tabfour_layout);
		main.findViewById(row).performClick();
		T mine = started(main, type);
		ListView list = (ListView) mine.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter().getCount() > 2);
		return mine;
	}

	@Test
	public void orderAtATable() throws Exception {
		// Checks the guards first: choosing a table type with no person count gives one toast, and
		// submitting with no table gives another.
		SureTableActivity sure = sureTable();
		assertEquals("确认桌号", text(sure, R.id.tv_title_name));
		clickRow(sure, R.id.tv_table_type);
		waitForToast("请选择人数");
		submitTable(sure);
		waitForToast("请选择座位");
		chooseTable(sure);
		ListView tables = (ListView) sure.findViewById(R.id.mlv_table);
		// The 4-person 卡台 choice offers three tables, and A1, the first free one, is marked
		// without a tap.
		assertEquals(3, tables.getAdapter().getCount());
		waitFor(() -> marked(tables, "A1"));
		// A2 is the second row (position 1). Choosing it moves both the summary text and the mark
		// away from A1.
		tables.performItemClick(row(tables, "A2"), 1, 1);
		assertEquals("A2,4人", text(sure, R.id.tv_content));
		waitFor(() -> marked(tables, "A2") && !marked(tables, "A1"));
		clickRow(sure, R.id.tv_table_type);
		pick(R.id.lv_table_type, 1);	// 10人包间: V1 alone, chosen
		waitFor(() -> "V1,4人".equals(text(sure, R.id.tv_content)) && marked(tables, "V1"));
		submitTable(sure);
		OrderingActivity ordering = started(sure, OrderingActivity.class);
		// V1 was the table chosen last, so the extra carries its id.
		assertEquals("121", ordering.getIntent().getStringExtra("tableId"));
		assertEquals("阳光老火锅", text(ordering, R.id.tv_title_name));
		// another person count drops the chosen table
		clickRow(sure, R.id.tv_person_count);
		pick(R.id.lv_person_count, 1);
		waitFor(() -> "2".equals(text(sure, R.id.tv_person_count)));
		// The earlier toast had the same text; the reset makes waitForToast wait for a new one.
		ShadowToast.reset();
		submitTable(sure);
		waitForToast("请选择座位");
		// A person count of 2 drops the chosen table, so the second submit starts nothing.
		assertNull(shadowOf(sure).getNextStartedActivity());
	}

	@Test
	public void menuAndCart() throws Exception {
		SureTableActivity sure = sureTable();
		chooseTable(sure);
		submitTable(sure);
		OrderingActivity ordering = started(sure, OrderingActivity.class);
		ExpandableListView menu = menu(ordering);
		ordering.findViewById(R.id.submit).performClick();
		// Submitting an empty cart is refused with a toast.
		waitForToast("请选择菜品");
		ListView types = (ListView) ordering.findViewById(R.id.ordering_category);
		assertEquals(2, types.getAdapter().getCount());
		assertEquals(2, menu.getExpandableListAdapter().getGroupCount());
		tap(menu, "鸳鸯锅底", R.id.iv_add, "101", "1");
		tap(menu, "鸳鸯锅底", R.id.iv_add, "101", "2");
		types.performItemClick(row(types, "涮菜"), 1, 1);
		// Tapping the second category scrolls the menu to its group, which moves the first visible
		// position past 0.
		waitFor(() -> menu.getFirstVisiblePosition() > 0);
		tap(menu, "肥牛卷", R.id.iv_add, "103", "1");
		// Three items: 2 × 38.00 + 28.50 for 103 = 104.50.
		assertEquals("3", text(ordering, R.id.tv_cart_count));
		assertEquals("￥104.50", text(ordering, R.id.tv_ordering_money));
		tap(menu, "肥牛卷", R.id.iv_reduce, "103", null);
		types.performItemClick(row(types, "锅底"), 0, 0);
		tap(menu, "鸳鸯锅底", R.id.iv_reduce, "101", "1");
		assertEquals("1", text(ordering, R.id.tv_cart_count));
		// After 103 is removed and 101 drops to 1, the bar shows 1 item at 38.00.
		assertEquals("￥38.00", text(ordering, R.id.tv_ordering_money));
		ordering.finish();
		// The cart lives on the backend, so a new menu screen for the same table shows the same
		// line and total.
		submitTable(sure);
		OrderingActivity again = started(sure, OrderingActivity.class);
		waitFor(() -> "1".equals(text(again, R.id.tv_cart_count)));
		assertEquals("￥38.00", text(again, R.id.tv_ordering_money));
		assertEquals("1", t(row(menu(again), "鸳鸯锅底"), R.id.tv_count));
	}

	/** Ticket → button1 → the menu → the cart popup: +/−, totals, and its submit carries the ticket. */
	@Test
	public void cartPopup() throws Exception {
		QueueNotOrderActivity ticket = ticket();
		String lineupid = ticket.getIntent().getStringExtra("lineupid");
		ticket.findViewById(R.id.button1).performClick();
		OrderingActivity ordering = started(ticket, OrderingActivity.class);
		ExpandableListView menu = menu(ordering);
		tap(menu, "鸳鸯锅底", R.id.iv_add, "101", "1");
		tap(menu, "麻辣锅底", R.id.iv_add, "102", "1");
		// Calls the cart bar's click handler directly with the bar view, as its onClick would,
		// which opens the cart popup.
		ordering.shopCart((View) ordering.findViewById(R.id.tv_cart_count).getParent());
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = pop.getContentView();
		ListView lines = (ListView) view.findViewById(R.id.lv_shop_car);
		// 38.00 + 32.00 = 70.00 over two lines.
		waitFor(() -> lines.getChildCount() == 2 && "￥70.00".equals(t(view, R.id.tv_sumprice)));
		View line = row(lines, "麻辣锅底");
		line.findViewById(R.id.iv_add).performClick();
		// Binds the row again before the server answers, as scrolling would. The count must still
		// read 2, which shows the adapter keeps the local count.
		lines.getAdapter().getView(lines.getPositionForView(line), line, lines);	// the row is bound again before the answer
		assertEquals("2", t(line, R.id.tv_count));
		waitFor(() -> "2".equals(cart("102")));
		// 38.00 + 2 × 32.00 = 102.00, and the bar counts 3 items.
		waitFor(() -> "￥102.00".equals(t(view, R.id.tv_sumprice)) && "3".equals(text(ordering, R.id.tv_cart_count)));
		tap(lines, "鸳鸯锅底", R.id.iv_reduce, "101", null);
		// Removing 101 leaves 2 × 32.00 = 64.00 in one line.
		waitFor(() -> "￥64.00".equals(t(view, R.id.tv_sumprice)) && lines.getAdapter().getCount() == 1);
		waitFor(() -> "2".equals(text(ordering, R.id.tv_cart_count)) && "￥64.00".equals(text(ordering, R.id.tv_ordering_money)));
		view.findViewById(R.id.submit).performClick();
		// Submitting from the popup closes it before the confirm screen opens.
		assertFalse(pop.isShowing());
		PayforActivity pay = confirm(ordering);
		// An order placed for a ticket uses the ticket's lineupid as its order id, and its type is
		// "2".
		assertEquals(lineupid, pay.getIntent().getStringExtra("orderid"));
		assertEquals(lineupid, order().orderid);
		assertEquals("2", order().ordertype);
	}

	@Test
	public void confirmAnOrder() throws Exception {
		SureTableActivity sure = sureTable();
		chooseTable(sure);
		submitTable(sure);
		OrderingActivity ordering = started(sure, OrderingActivity.class);
		ExpandableListView menu = menu(ordering);
		tap(menu, "鸳鸯锅底", R.id.iv_add, "101", "1");
		tap(menu, "麻辣锅底", R.id.iv_add, "102", "1");
		tap(menu, "麻辣锅底", R.id.iv_add, "102", "2");
		ordering.findViewById(R.id.submit).performClick();
		ConfirmOrderActivity confirm = started(ordering, ConfirmOrderActivity.class);
		ListView lines = (ListView) confirm.findViewById(R.id.listView);
		waitFor(() -> lines.getChildCount() == 2);
		assertEquals("x2", t(row(lines, "麻辣锅底"), R.id.tv_product_count));
		// 38.00 + 2 × 32.00 = 102.00.
		assertEquals("总计 ￥102.00", text(confirm, R.id.content));
		assertEquals("阳光老火锅", text(confirm, R.id.tv_business_name));
		// Installs a handler that answers OrderSeatAdd with an error body. The app must show the
		// error toast and leave submit clickable so the user can retry.
		HttpContext broken = TestSupport.answer(backend, "OrderSeatAdd", "服务器错误");
		confirm.findViewById(R.id.submit).performClick();
		waitForToast("错误码：SYS0x10001");
		assertTrue(confirm.findViewById(R.id.submit).isClickable());
		// Removing the handler restores the normal reply, so the retry goes through.
		backend.server.removeContext(broken);
		confirm.findViewById(R.id.submit).performClick();
		PayforActivity pay = started(confirm, PayforActivity.class);
		assertTrue(confirm.isFinishing());
		Store.Order o = order();
		assertEquals("1", o.ordertype);
		assertEquals("A1", o.tablenumname);
		assertEquals("102.00", o.batches.get(0).bsumprice);
		assertEquals(2, o.batches.get(0).productlist.size());
		// Placing the order empties the backend cart of both lines.
		assertNull(cart("101"));
		assertNull(cart("102"));
		assertEquals("恭喜您成功下单！订单总价￥102.00", text(pay, R.id.activity));
		assertEquals(o.orderid, pay.getIntent().getStringExtra("orderid"));
	}

	/** Alipay and WeChat both get the stand-in's order; both answer unpaid, so the order stays unpaid. */
	@Test
	public void pay() throws Exception {
		PayforActivity pay = seatOrder();
		pay.findViewById(R.id.alipay_rel).performClick();
		pay.findViewById(R.id.button1).performClick();
		waitFor(() -> pay.isFinishing());
		// payUtils is private, so it is read by reflection to check the Alipay order string. That
		// string begins with the backend's trade number and the 70.00 total.
		Field field = PayforActivity.class.getDeclaredField("payUtils");
		field.setAccessible(true);
		Store.Payment alipay = store.payments.get(0);
		assertEquals("1", alipay.paytype);
		assertTrue(((PayUtils) field.get(pay)).orderInfo.startsWith("out_trade_no=" + alipay.tradeno + "&total_amount=70.00"));

		MyApplication app = MyApplication.getInstance();
		// Wraps the app's IWXAPI so that every request sent is recorded and still forwarded to the
		// original. The PayReq built for WeChat can then be checked.
		IWXAPI wx = app.msgApi;
		List<PayReq> sent = new ArrayList<PayReq>();
		app.msgApi = new IWXAPI() {
			public boolean registerApp(String appId) {
				return wx.registerApp(appId);
			}

			public boolean sendReq(BaseReq req) {
				sent.add((PayReq) req);
				return wx.sendReq(req);
			}
		};
		MyOrderInfoActivity info = phonePay();
		info.findViewById(R.id.tv_submit).performClick();
		PayforActivity again = started(info, PayforActivity.class);
		again.findViewById(R.id.weixin_rel).performClick();
		again.findViewById(R.id.button1).performClick();
		waitFor(() -> again.isFinishing());
		// The WeChat request uses the second payment's trade number with "wx" in front as
		// prepayId, and carries the order id in extData.
		assertEquals("wx" + store.payments.get(1).tradeno, sent.get(0).prepayId);
		assertEquals(order().orderid, sent.get(0).extData);
		// Neither payment is answered as paid, so the batch stays at "0" and the detail still
		// shows 70.0 due.
		assertEquals("0", order().batches.get(0).paystate);
		assertEquals("在线应付￥70.0", text(phonePay(), R.id.tv_sumprice));
	}

	/** Pre-order for a ticket from My tickets: listed as unpaid; a second round joins the same order. */
	@Test
	public void preOrderForATicket() throws Exception {
		// The ticket screen is only needed for its lineupid.
		String lineupid = ticket().getIntent().getStringExtra("lineupid");
		MyQueueActivity queue = my(R.id.rel_queue, MyQueueActivity.class);
		View row = row((ListView) queue.findViewById(R.id.listView1), "阳光老火锅");
		row.findViewById(R.id.btn_ordering).performClick();
		// The order button of a My tickets row opens the menu with that ticket's lineupid.
		OrderingActivity ordering = started(queue, OrderingActivity.class);
		assertEquals(lineupid, ordering.getIntent().getStringExtra("lineupid"));
		tap(menu(ordering), "麻辣锅底", R.id.iv_add, "102", "1");
		ordering.findViewById(R.id.submit).performClick();
		confirm(ordering);
		queue = my(R.id.rel_queue, MyQueueActivity.class);
		row = row((ListView) queue.findViewById(R.id.listView1), "阳光老火锅");
		assertEquals("麻辣锅底", t(row.findViewById(R.id.mlv_unbatch), R.id.tv_product_name));
		// After the order is placed, the ticket row lists the unpaid dish and hides its order
		// button.
		assertEquals(View.GONE, row.findViewById(R.id.btn_ordering).getVisibility());
		// The ordering screen is still open and is reused for a second round, which adds a second
		// batch to the same order rather than a new order.
		tap(menu(ordering), "鸳鸯锅底", R.id.iv_add, "101", "1");
		ordering.findViewById(R.id.submit).performClick();
		confirm(ordering);
		assertEquals(lineupid, order().orderid);
		assertEquals(2, order().batches.size());
	}

	/** Pre-order for an accepted booking from My bookings; a second round joins the same order. */
	@Test
	public void preOrderForABooking() throws Exception {
		Intent intent = new Intent(main, AppointmentActivity.class).putExtra("shopid", "1").putExtra("shopname", "阳光老火锅");
		AppointmentActivity book = Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
		// Picks 4 persons and table type 0, then sets the date dialog to tomorrow and accepts the
		// time dialog that follows it.
		book.findViewById(R.id.count_rel).performClick();
		pick(R.id.lv_person_count, 3);
		waitFor(() -> "4".equals(text(book, R.id.tv_person_count)));
		book.findViewById(R.id.type_rel).performClick();
		pick(R.id.lv_table_type, 0);
		book.findViewById(R.id.time_rel).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "卡台".equals(text(book, R.id.tv_table_type)));
		((EditText) book.findViewById(R.id.et_tel)).setText("13800000000");
		((EditText) book.findViewById(R.id.name)).setText("张三");
		book.findViewById(R.id.submit).performClick();
		// The booking is created on the backend. Its state is then set to 2 directly in the Store,
		// and the row is found by the status text it then shows.
		waitFor(() -> !store.bookings.isEmpty());
		String bookingid = store.bookings.get(0).bookingid;
		store.setBookingState(bookingid, 2);

		MyAppointmentActivity mine = my(R.id.rel_appointment, MyAppointmentActivity.class);
		View row = row((ListView) mine.findViewById(R.id.listView1), "预约成功");
		row.findViewById(R.id.btn_ordering).performClick();
		OrderingActivity ordering = started(mine, OrderingActivity.class);
		tap(menu(ordering), "麻辣锅底", R.id.iv_add, "102", "1");
		ordering.findViewById(R.id.submit).performClick();
		// First round: 32.00 for 102.
		assertEquals("恭喜您成功下单！订单总价￥32.00", text(confirm(ordering), R.id.activity));
		mine = my(R.id.rel_appointment, MyAppointmentActivity.class);
		row = row((ListView) mine.findViewById(R.id.listView1), "预约成功");
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_no_pay).getVisibility());
		assertEquals("麻辣锅底", t(row.findViewById(R.id.listView), R.id.tv_product_name));
		tap(menu(ordering), "鸳鸯锅底", R.id.iv_add, "101", "1");
		ordering.findViewById(R.id.submit).performClick();
		// Second round: 38.00 is added, so the order total becomes 70.00. The order's id is the
		// booking id and its type is "3".
		assertEquals("恭喜您成功下单！订单总价￥70.00", text(confirm(ordering), R.id.activity));
		assertEquals(bookingid, order().orderid);
		assertEquals("3", order().ordertype);
	}

	/** My → 我的订单: 10 a page; the detail shows the unpaid batch, then (paid by the shop side) the paid one. */
	@Test
	public void myOrders() throws Exception {
		// Ten orders of user 1 at shop 2, added under the lock because the server threads read the
		// same lists. With the seat order there are eleven, one more than a page holds.
		synchronized (store) {
			for (int i = 0; i < 10; i++) {	// ten earlier orders, finished by the shop
				Store.Order o = new Store.Order();
				o.orderid = "9" + i;
				o.ordertype = "1";
				o.shopid = "2";
				o.userid = "1";
				o.state = 4;
				store.orders.add(o);
			}
		}
		String orderid = seatOrder().getIntent().getStringExtra("orderid");
		MyOrderActivity orders = my(R.id.order_rel, MyOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter().getCount() == 12);	// header, 10 rows, footer
		View first = row(list, "阳光老火锅");
		assertEquals("已入座", t(first, R.id.tv_order_status));
		assertEquals("实付款：0.00", t(first, R.id.tv_order_sumprice));
		// Store.date formats the stored order time as the row shows it.
		assertEquals(Store.date(store.order(orderid).time), t(first, R.id.tv_order_time));
		first.performClick();
		MyOrderInfoActivity info = started(orders, MyOrderInfoActivity.class);
		waitFor(() -> orderid.equals(text(info, R.id.tv_order_id)));
		assertEquals("阳光老火锅", text(info, R.id.tv_business_name));
		assertEquals("A1", text(info, R.id.tv_tablenumname));
		// The unpaid batch is 38.00 + 32.00 = 70.00 over two lines.
		assertEquals("小计:￥70.00", text(info, R.id.tv_unbatch_price));
		assertEquals(2, ((ListView) info.findViewById(R.id.mlv_unbatch)).getAdapter().getCount());
		assertEquals("在线应付￥70.0", text(info, R.id.tv_sumprice));
		info.findViewById(R.id.tv_submit).performClick();
		PayforActivity pay = started(info, PayforActivity.class);
		assertEquals("恭喜您成功下单！订单总价￥70.0", text(pay, R.id.activity));
		// The shop row of the detail opens that shop's page with shopid 1.
		info.findViewById(R.id.order_rel).performClick();
		assertEquals("1", started(info, BusinessInfoActivity.class).getIntent().getStringExtra("shopid"));

		synchronized (store) {
			// Marks the order paid directly in the Store. Reopening the detail then shows nothing
			// due, two paid lines, no unpaid section and a disabled pay button.
			store.payOrder(orderid);
		}
		first.performClick();
		MyOrderInfoActivity paid = started(orders, MyOrderInfoActivity.class);
		waitFor(() -> "在线应付￥0.0".equals(text(paid, R.id.tv_sumprice)));
		assertEquals(2, ((ListView) paid.findViewById(R.id.lv_order_pay_service)).getAdapter().getCount());
		assertEquals(View.GONE, paid.findViewById(R.id.line_unbatch).getVisibility());
		assertFalse(paid.findViewById(R.id.tv_submit).isEnabled());

		// Position count − 2 is the last order row before the footer; selecting it lays out the
		// footer so its load-more text can be clicked.
		list.setSelection(list.getCount() - 2);	// the last row
		row(list, "查看更多");
		find(list, "查看更多").performClick();
		// The second page adds the eleventh order: 12 + 1 = 13.
		waitFor(() -> list.getAdapter().getCount() == 13);
		// a page that comes without its list is an empty last page
		TestSupport.answer(backend, "OrderList", "{\"code\":\"200\",\"message\":\"成功\"}");
		orders.onRefresh(0);
		TestSupport.settle();
		// With an empty last page, only the header and footer are left, for a count of 2.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void payFromTheServiceTabWithNoOrderSaysSo() throws Exception {
		main.findViewById(R.id.btn_phone_pay).performClick();
		// With no order at the shop, the phone-pay button only shows a toast.
		waitForToast("您在该商家没有未完成的订单");
	}

	@Test
	public void callForService() throws Exception {
		// Calling for service needs an order at the table, so one is placed first.
		seatOrder();
		main.findViewById(R.id.btn_call_service).performClick();
		CallActivity call = started(main, CallActivity.class);
		ListView goods = (ListView) call.findViewById(R.id.listView1);
		waitFor(() -> goods.getChildCount() == 2);
		call.findViewById(R.id.btn_call).performClick();
		// A call with no text and no goods is refused with a toast.
		waitForToast("请输入呼叫内容，或者选择商品");
		tap(goods, "餐巾纸", R.id.iv_add, "191", "1");
		tap(goods, "餐巾纸", R.id.iv_add, "191", "2");
		View napkins = row(goods, "餐巾纸");
		// Binds the row again as if it had scrolled out and back; the count must still show 2.
		goods.getAdapter().getView(goods.getPositionForView(napkins), napkins, goods);	// scrolled away and back
		assertEquals("2", t(napkins, R.id.tv_count));
		((EditText) call.findViewById(R.id.et_title_text)).setText("加两副碗筷");
		call.findViewById(R.id.btn_call).performClick();
		waitForToast("已成功发起呼叫，请等待商家回应。");
		assertTrue(call.isFinishing());
		// The call then appears once in the order detail's call list, with its text and the napkin
		// line of count 2.
		ListView calls = (ListView) phonePay().findViewById(R.id.lv_call_service);
		NoPayEntity c = (NoPayEntity) calls.getAdapter().getItem(0);
		assertEquals(1, calls.getAdapter().getCount());
		assertEquals("加两副碗筷", c.getContent());
		assertEquals("餐巾纸", c.getProductlist().get(0).getProductname());
		assertEquals("2", c.getProductlist().get(0).getCount());
	}
}
