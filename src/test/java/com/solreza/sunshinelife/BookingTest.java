/*
 * Drives the table-booking screens under Robolectric against the BackendServer from TestSupport,
 * and checks both the screens and the server's Store. setUp takes a new backend and its store for
 * each test, and settleReplies lets replies still in flight finish afterwards. A booking either
 * goes through the form reached from a shop page, using the appointment, submit and date helpers,
 * or is put straight into the store by booking. It is then read back through the My bookings list
 * that bookings opens. The row, text and pick lookups come from QueueTest, so both test classes
 * share them.
 */
package com.solreza.sunshinelife;

import static com.solreza.sunshinelife.QueueTest.pick;
import static com.solreza.sunshinelife.QueueTest.row;
import static com.solreza.sunshinelife.QueueTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.AppointmentActivity;
import com.solreza.sunshinelife.activity.BusinessInfoActivity;
import com.solreza.sunshinelife.activity.LoginActivity;
import com.solreza.sunshinelife.activity.MainFragmentActivity;
import com.solreza.sunshinelife.activity.MyAppointmentActivity;
import com.solreza.sunshinelife.activity.OrderingActivity;
import com.solreza.sunshinelife.activity.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;

/** Booking a table, my bookings, cancelling a booking, ordering from the booking form, and booking from search when logged out. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	private BackendServer backend;
	private Store store;

	@Before
	public void setUp() throws Exception {
		// Bookings made through the form land in this store, and seeded bookings are read from it.
		backend = TestSupport.backend();
		store = backend.store;
	}

	@After
	public void settleReplies() throws Exception {
		// Waits for outstanding replies so they do not spill into the next test.
		TestSupport.settle();
	}

	@Test
	public void bookTableFromShopPage() throws Exception {
		MainFragmentActivity main = TestSupport.login();
		AppointmentActivity form = appointment(main);
		// Each submit with a field still missing must give that field's toast, in form order:
		// party size, then time, seat type, phone and contact name.
		submit(form, "请选择用餐人数");
		// getPersonCount is called directly with the row view to open the party-size list, and
		// pick then chooses 6 from it.
		form.getPersonCount(form.findViewById(R.id.count_rel));
		pick(form, R.id.lv_person_count, "6");
		submit(form, "请选择用餐时间");

		// Yesterday is refused: the toast appears and the time label stays at its 请选择 placeholder.
		// Adding two days then gives tomorrow.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		date(form, day);
		TestSupport.waitForToast("您选择的时间不正确，请重新选择。");
		assertEquals("请选择", TestSupport.text(form, R.id.tv_date_time));
		day.add(Calendar.DAY_OF_MONTH, 2);
		date(form, day);
		// Confirming an accepted date leaves a TimePickerDialog as the latest dialog.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker is set to 18:20, yet the label is expected to read 18:30.
		time.updateTime(18, 20);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
		assertEquals(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日 18:30",
				TestSupport.text(form, R.id.tv_date_time));
		// Date and time are now accepted, so the next missing field is the seat type.
		submit(form, "请选择用餐座位类型");

		form.findViewById(R.id.type_rel).performClick();
		pick(form, R.id.lv_table_type, "包间");
		assertEquals("包间", TestSupport.text(form, R.id.tv_table_type));
		((EditText) form.findViewById(R.id.et_tel)).setText("1380000000");
		submit(form, "输入正确手机号");
		((EditText) form.findViewById(R.id.et_tel)).setText("13800000001");
		submit(form, "请输入联系人姓名");
		// None of the failed submits reached the server's store.
		assertTrue(store.bookings.isEmpty());

		((EditText) form.findViewById(R.id.name)).setText("张三");
		// With every field filled, the request is sent, and an AlertDialog confirms once the reply
		// arrives.
		form.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("已向商家发送预约请求，请等待商家反馈。", shadowOf(sent).getMessage().toString());
		// The dialog's negative button closes the form.
		sent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle(0);
		assertTrue(form.isFinishing());

		// The new booking is row 0 and pending (预定中). Its date shows as yyyy-MM-dd, not in the
		// form's 年月日 label style.
		View row = row(bookings(main), 0);
		assertEquals("预定中", text(row, R.id.tv_order_status));
		assertEquals("阳光老火锅", text(row, R.id.tv_business_name));
		assertEquals("用餐人数：6", text(row, R.id.tv_business_count));
		assertEquals("用餐时间：" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 18:30", text(row, R.id.tv_arrivetime));
		assertEquals("座位类型:包间", text(row, R.id.tv_table));
	}

	@Test
	public void myBookingsTenAPageAcceptedOffersOrdering() throws Exception {
		// This makes eleven bookings in all: nine pending at shop 2, then a paid one at shop 3
		// with an order, then one at shop 1 set to state 2. The list shows the newest first, so
		// row 0 is the accepted booking, row 1 the paid one and row 2 a pending one.
		for (int i = 0; i < 9; i++) {
			booking("2", 1);
		}
		Store.Booking paid = booking("3", 2);
		QueueTest.order(store, paid.bookingid, "3", "3", "1", "清蒸石斑鱼");
		Store.Booking accepted = booking("1", 1);
		store.setBookingState(accepted.bookingid, 2);
		final ListView list = bookings(TestSupport.login());
		View row = row(list, 0);
		assertEquals("预约成功", text(row, R.id.tv_order_status));
		assertEquals("阳光老火锅", text(row, R.id.tv_business_name));
		assertEquals("用餐人数：4", text(row, R.id.tv_business_count));
		assertEquals("用餐时间：" + Store.date(accepted.arrive), text(row, R.id.tv_arrivetime));
		// tabletype "1" is shown as 卡台.
		assertEquals("座位类型:卡台", text(row, R.id.tv_table));
		// Only the accepted booking without an order offers the order button. The booking with an
		// order shows its dish instead, and pending bookings hide the button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_ordering).getVisibility());
		row = row(list, 1);
		assertEquals("清蒸石斑鱼", QueueTest.product(row, R.id.mlv_pay));
		assertEquals(View.GONE, row.findViewById(R.id.btn_ordering).getVisibility());
		row = row(list, 2);
		assertEquals("预定中", text(row, R.id.tv_order_status));
		assertEquals(View.GONE, row.findViewById(R.id.btn_ordering).getVisibility());

		// The adapter holds two rows besides the bookings, the last being the load-more footer.
		// The first page carries ten of the eleven bookings.
		assertEquals(10, list.getAdapter().getCount() - 2);
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// Tapping the footer's first child loads the second page, which brings the count to 11.
		footer.getChildAt(0).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - 2 == 11;
			}
		});
		// a page that comes without its list is an empty last page
		TestSupport.answer(backend, "BookingList", "{\"code\":\"200\",\"message\":\"成功\"}");
		((MyAppointmentActivity) list.getContext()).onRefresh(0);
		TestSupport.settle();
		// Refreshing from page 0 with that reply leaves no bookings in the list.
		assertEquals(0, list.getAdapter().getCount() - 2);
	}

	@Test
	public void cancelBooking() throws Exception {
		// Newest first: row 0 is the paid booking at shop 2 with its 水煮鱼 order, and row 1 is the
		// pending booking.
		Store.Booking waiting = booking("1", 1);
		Store.Booking paid = booking("2", 2);
		QueueTest.order(store, paid.bookingid, "3", "2", "1", "水煮鱼");
		MainFragmentActivity main = TestSupport.login();
		final ListView list = bookings(main);
		// Cancelling the pending booking goes straight through: a toast, state 4 in the store and
		// one row left.
		row(list, 1).findViewById(R.id.btn_cancle_queue).performClick();
		TestSupport.waitForToast("取消预约成功");
		assertEquals(4, waiting.state);
		assertEquals(1, list.getAdapter().getCount() - 2);

		// Cancelling the booking that has an order opens a popup with the shop's phone number
		// instead. Its call button closes the popup and starts an ACTION_CALL intent for that
		// number.
		row(list, 0).findViewById(R.id.btn_cancle_queue).performClick();
		PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(text(pop.getContentView(), R.id.tv_phone).endsWith("0731-88880002"));
		pop.getContentView().findViewById(R.id.btn_call_phone).performClick();
		assertFalse(pop.isShowing());
		Intent call = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0731-88880002", call.getDataString());
		// After the call, the list empties and the store shows that booking as cancelled too.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - 2 == 0;
			}
		});
		assertEquals(4, paid.state);
	}

	/** The booking form's 预约点餐 row opens the shop's menu. */
	@Test
	public void orderingFromBookingFormLoadsTheShopsMenu() throws Exception {
		AppointmentActivity form = appointment(TestSupport.login());
		// The order row opens OrderingActivity titled with the shop name, and its category list
		// fills from the server with two entries.
		form.findViewById(R.id.order_rel).performClick();
		final OrderingActivity menu = TestSupport.next(form, OrderingActivity.class);
		assertEquals("阳光老火锅", TestSupport.text(menu, R.id.tv_title_name));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView types = (ListView) menu.findViewById(R.id.ordering_category);
				return types.getAdapter() != null && types.getAdapter().getCount() == 2;
			}
		});
	}

	/** Logged out, a search result's booking button leads to Login, as the shop page's does. */
	@Test
	public void bookingFromSearchLoggedOutLeadsToLogin() throws Exception {
		// The device is set up but no one logs in, so the main screen is logged out.
		TestSupport.device();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.tv_main_search).performClick();
		SearchActivity search = TestSupport.next(main, SearchActivity.class);
		((EditText) search.findViewById(R.id.et_main_search)).setText("火锅");
		// search is called directly with a null view after the query is typed.
		search.search(null);
		ListView list = (ListView) search.findViewById(R.id.listView);
		// The first result's booking button must open LoginActivity.
		row(list, 0).findViewById(R.id.btn_appointment).performClick();
		TestSupport.next(search, LoginActivity.class);
	}

	private AppointmentActivity appointment(MainFragmentActivity main) throws Exception {
		// Opens the shop page through QueueTest, calls appointment directly with a view from that
		// page, then returns the AppointmentActivity it started.
		BusinessInfoActivity shop = QueueTest.shopPage(main);
		shop.appointment(shop.findViewById(R.id.main));
		return TestSupport.next(shop, AppointmentActivity.class);
	}

	private void submit(AppointmentActivity form, String toast) throws Exception {
		// Clicks submit and blocks until the given toast has appeared.
		form.findViewById(R.id.submit).performClick();
		TestSupport.waitForToast(toast);
	}

	private void date(AppointmentActivity form, Calendar day) throws Exception {
		// Opens the date picker from the time row, sets the given day and confirms it. The idle
		// lets the form react to that choice.
		form.findViewById(R.id.time_rel).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
	}

	private ListView bookings(MainFragmentActivity main) throws Exception {
		// Opens My bookings from the My tab's appointment row through QueueTest.my and returns its
		// list.
		return (ListView) QueueTest.my(main, R.id.rel_appointment, MyAppointmentActivity.class).findViewById(R.id.listView1);
	}

	/** A booking the user made earlier, for tomorrow. */
	private Store.Booking booking(String shopid, int state) {
		// The booking belongs to user 1, with four diners and table type 1, and is added straight
		// to the store.
		Store.Booking b = new Store.Booking();
		b.bookingid = store.newId();
		b.shopid = shopid;
		b.userid = "1";
		b.personcount = "4";
		b.tabletype = "1";
		b.contacts = "张三";
		b.phone = TestSupport.PHONE;
		b.time = System.currentTimeMillis();
		// arrive is exactly one day after time: 24 × 3600 × 1000 = 86,400,000 ms.
		b.arrive = b.time + 24 * 3600 * 1000L;
		// The caller sets the state. These tests use 1 for pending and 2 for accepted, and expect
		// 4 after a cancel.
		b.state = state;
		store.bookings.add(b);
		return b;
	}
}
