/*
 * Tests the queue screens under Robolectric: joining a shop's queue from its page, the My tickets
 * list with its waits, dishes and pull-to-refresh, and cancelling tickets. Records the user made
 * earlier are written straight into the backend Store by ticket and order, so each test sets its
 * own wait counts and paid states. The static screen steps below chain as shopPage, queueAtShop
 * and submit, and they poll with TestSupport.waitFor because replies arrive asynchronously. row
 * scrolls a list until the wanted position is laid out before returning its view.
 */
package com.solreza.sunshinelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.BusinessInfoActivity;
import com.solreza.sunshinelife.activity.MainFragmentActivity;
import com.solreza.sunshinelife.activity.MyQueueActivity;
import com.solreza.sunshinelife.activity.QueueActivity;
import com.solreza.sunshinelife.activity.QueueNotOrderActivity;
import com.solreza.sunshinelife.entity.ProductEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.Store;

/** Joining a shop's queue, my tickets, cancelling a ticket (and the screen steps the booking tests share). */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

	/**
	 * The backend's data, which ticket and order fill before the screens are opened.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = TestSupport.backend().store;
	}

	@After
	public void settleReplies() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void joinQueueFromShopPage() throws Exception {
		QueueActivity queue = queueAtShop(TestSupport.login());
		// No tickets exist yet, so the shop's first queue row shows zero tables waiting.
		assertEquals("排队0桌", text(row((ListView) queue.findViewById(R.id.listView), 0), R.id.tv_wait_count));
		queue.findViewById(R.id.submit).performClick();
		TestSupport.waitForToast("请选择吃饭人数");
		QueueNotOrderActivity ticket = submit(queue, "2");
		// The ticket made here is the first at its shop, so it gets queue number 1.
		assertEquals("1", TestSupport.text(ticket, R.id.tv_queue_id));
		// The ticket time is shown as year-month-day hours:minutes.
		assertTrue(TestSupport.text(ticket, R.id.tv_order_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("还需等待0桌，预计等待<0分钟", TestSupport.text(ticket, R.id.tv_info));
	}

	@Test
	public void myTicketsShowWaitAndItemsAndRefresh() throws Exception {
		// The other user's ticket is made first, so it takes number 1 at shop 1 and is ahead of
		// mine, which takes 2 and was made five minutes ago.
		Store.Ticket ahead = ticket(store, "1", "2", 9);
		Store.Ticket mine = ticket(store, "1", "1", 5);
		// One paid and one unpaid batch, which the row lists in its batched and unbatched lists
		// respectively.
		order(store, mine.lineupid, "2", "1", "1", "肥牛卷");
		order(store, mine.lineupid, "2", "1", "0", "毛肚");
		MyQueueActivity tickets = my(TestSupport.login(), R.id.rel_queue, MyQueueActivity.class);
		ListView list = (ListView) tickets.findViewById(R.id.listView1);
		View row = row(list, 0);
		assertEquals("阳光老火锅", text(row, R.id.tv_business_name));
		assertEquals(Store.date(mine.time), text(row, R.id.tv_business_time));
		assertEquals("2", text(row, R.id.tv_queueNum));
		assertEquals("已等待5分钟", text(row, R.id.tv_wait_time));
		assertEquals("还需等待1桌,预计等待<15分", text(row, R.id.tv_eatimate));
		assertEquals("肥牛卷", product(row, R.id.mlv_batch));
		assertEquals("毛肚", product(row, R.id.mlv_unbatch));
		// As after pre-ordering in OrderingTest, a ticket that already has an order hides its
		// order button.
		assertEquals(View.GONE, row.findViewById(R.id.btn_ordering).getVisibility());

		// Seating the ticket ahead and pulling to refresh brings the wait down to zero tables.
		store.seatTicket(ahead.lineupid);
		pull(list);
		waitForText(list, 0, R.id.tv_eatimate, "还需等待0桌,预计等待<0分");
	}

	@Test
	public void cancelTicket() throws Exception {
		// A ticket with no order at shop 1, and one at shop 2 with a paid batch.
		Store.Ticket plain = ticket(store, "1", "1", 0);
		Store.Ticket paid = ticket(store, "2", "1", 0);
		order(store, paid.lineupid, "2", "2", "1", "水煮鱼");
		MyQueueActivity tickets = my(TestSupport.login(), R.id.rel_queue, MyQueueActivity.class);
		final ListView list = (ListView) tickets.findViewById(R.id.listView1);
		assertEquals("阳光老火锅", text(row(list, 1), R.id.tv_business_name));
		row(list, 1).findViewById(R.id.btn_cancle_queue).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The header and footer rows are taken out of the count, so this waits until one
				// ticket is left.
				return list.getAdapter().getCount() - 2 == 1;
			}
		});
		assertEquals(8, plain.state);
		assertEquals("蜀香川菜馆", text(row(list, 0), R.id.tv_business_name));

		// The ticket with a paid batch is not cancelled in place; a popup instead offers the
		// shop's phone, and its button starts an ACTION_CALL intent for that number.
		row(list, 0).findViewById(R.id.btn_cancle_queue).performClick();
		PopupWindow pop = shadowOf(tickets.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertTrue(text(pop.getContentView(), R.id.tv_phone).endsWith("0731-88880002"));
		pop.getContentView().findViewById(R.id.btn_call_phone).performClick();
		Intent call = shadowOf(tickets).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0731-88880002", call.getDataString());
	}

	// ---- screen steps

	/** The first shop of the Home list (阳光老火锅, shop 1), opened with a tap, its info loaded. */
	static BusinessInfoActivity shopPage(MainFragmentActivity main) throws Exception {
		ListView shops = (ListView) main.findViewById(R.id.listView);
		shops.performItemClick(row(shops, 0), 0, 0);
		final BusinessInfoActivity shop = TestSupport.next(main, BusinessInfoActivity.class);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.text(shop, R.id.tv_business_name).length() > 0;
			}
		});
		return shop;
	}

	static QueueActivity queueAtShop(MainFragmentActivity main) throws Exception {
		BusinessInfoActivity shop = shopPage(main);
		// Calls the shop page's queue handler directly with a view, as an onClick handler is
		// called.
		shop.queue(shop.findViewById(R.id.main));
		return TestSupport.next(shop, QueueActivity.class);
	}

	/** Picks the person count and submits; returns the ticket screen. */
	static QueueNotOrderActivity submit(final QueueActivity queue, String count) throws Exception {
		// Opens the person-count popup through its handler, then picks the choice by its text.
		queue.getPersonCount(queue.findViewById(R.id.tv_person_count));
		pick(queue, R.id.lv_person_count, count);
		assertEquals(count, TestSupport.text(queue, R.id.tv_person_count));
		queue.findViewById(R.id.submit).performClick();
		waitStarted(queue);
		return TestSupport.next(queue, QueueNotOrderActivity.class);
	}

	/** Shows the My tab and taps one of its rows. */
	static <T extends Activity> T my(MainFragmentActivity main, int rowId, Class<T> type) throws Exception {
		// idle gives the tab switch time to run before the row is clicked.
		main.findViewById(R.id.rl_tabfour_layout).performClick();
		TestSupport.idle(100);
		main.findViewById(rowId).performClick();
		return TestSupport.next(main, type);
	}

	/** Taps the row with this text in the list of the popup shown last, once the list has loaded. */
	static void pick(Activity activity, int listId, final String choice) throws Exception {
		PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		final ListView list = (ListView) pop.getContentView().findViewById(listId);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 0;
			}
		});
		for (int i = 0; i < list.getCount(); i++) {
			// Adapter items are compared with the choice by equals, so they must be the choice
			// strings themselves. A choice that is not offered fails with an AssertionError.
			if (choice.equals(list.getItemAtPosition(i))) {
				list.performItemClick(row(list, i), i, i);
				TestSupport.idle(50);
				return;
			}
		}
		throw new AssertionError(choice + " not offered");
	}

	/** The row view showing this position (header rows left out), once loaded, scrolled to and laid out. */
	static View row(final ListView list, int position) throws Exception {
		// Positions count data rows only. For example, with one header, position 0 is index 1;
		// waiting stops while the index still falls on the footer or past it, and setSelection
		// scrolls when the row is off screen.
		final int index = position + list.getHeaderViewsCount();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (index >= list.getCount() - list.getFooterViewsCount()) {
					return false;
				}
				if (index < list.getFirstVisiblePosition() || index > list.getLastVisiblePosition()) {
					list.setSelection(index);
				}
				return index >= list.getFirstVisiblePosition() && index <= list.getLastVisiblePosition();
			}
		});
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void waitForText(final ListView list, final int position, final int id, final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The row is looked up again on every poll, because a refresh can rebind or
				// replace the row views.
				return text.equals(text(row(list, position), id));
			}
		});
	}

	/** The product name in the first row of a row's item list. */
	static String product(View row, int listId) {
		// The nested list's first item is read from the adapter as a ProductEntity, not from its
		// view.
		return ((ProductEntity) ((ListView) row.findViewById(listId)).getAdapter().getItem(0)).getProductname();
	}

	static void waitStarted(final Activity activity) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Peeking leaves the intent for TestSupport.next to build the activity.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
	}

	/** A pull down from the list's top, let go well past the refresh height. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Touches down at y 10, moves from 40 to 400 in steps of 30 and lets go at 400, a drag of
		// 390 pixels. All the events share one timestamp.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	// ---- records the user made earlier (the app's own ways of making them have their own tests)

	static Store.Ticket ticket(Store s, String shopid, String userid, int minutesAgo) {
		Store.Ticket t = new Store.Ticket();
		// Each ticket gets a new id and two persons. The shop's queue counter starts at 1 when
		// absent and goes up by one per ticket, and that counter becomes the ticket's number; the
		// time is set minutesAgo back, so 5 minutes is 300000 ms.
		t.lineupid = s.newId();
		t.shopid = shopid;
		t.userid = userid;
		t.personcount = "2";
		s.queueNumbers.merge(shopid, 1, Integer::sum);
		t.lineupnum = String.valueOf(s.queueNumbers.get(shopid));
		t.time = System.currentTimeMillis() - minutesAgo * 60000L;
		s.tickets.add(t);
		return t;
	}

	/** Adds a batch of one dish, paid ("1") or not ("0"), to the user's order (made if absent). */
	static void order(Store s, String orderid, String type, String shopid, String paystate, String dish) {
		// An existing order with this id is reused, so repeated calls add batches to one order.
		// Otherwise a new order for user 1 is made with state 1. Each batch holds one item of
		// count 1 at 20.00.
		Store.Order o = s.order(orderid);
		if (o == null) {
			o = new Store.Order();
			o.orderid = orderid;
			o.ordertype = type;
			o.shopid = shopid;
			o.userid = "1";
			o.state = 1;
			s.orders.add(o);
		}
		Store.Batch b = new Store.Batch();
		Store.Item i = new Store.Item();
		i.productname = dish;
		i.price = "20.00";
		i.count = "1";
		b.productlist.add(i);
		b.bsumprice = "20.00";
		b.paystate = paystate;
		o.batches.add(b);
	}
}
