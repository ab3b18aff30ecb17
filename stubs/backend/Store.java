// Stand-in for the app's backend database (SunnyLifeInterface personHandler actions), written for this project:
// one in-memory store, seeded from seed.json beside it. Plain records with public fields, so tests can read
// and set the shop-side state directly (bookings accepted, orders paid, tickets seated, messages, SMS codes).
package backend;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public class Store {
	public static final String FILES = "http://203.0.113.10:8080/files/";

	// seed records
	public static class ShopType { public String id, name; }
	public static class Shop {
		public String shopid, shop, img, star, personaverage, phone, address, opentime, closetime;
		public List<String> bannerlist, types;
		public boolean wifi, recommended;
		public int minutes;	// minutes per table ahead in the queue
		public double lng, lat;
	}
	public static class TableType { public String tableid, shopid, typeid, typename, name; public int seats; }
	public static class Table { public String tablenumid, tablenumname, tableid, shopid; }
	public static class ProductType { public String typeid, shopid, typename; }
	/** A menu product, or a call good (then typeid is null). */
	public static class Product { public String productid, shopid, typeid, productname, price, imgpath; public int mounthcount; }
	public static class Banner { public String img, type, shopid, url; }
	public static class Hot { public String id, name; }
	public static class Version { public String name, url; }
	public static class User { public String id, phone, pwd, nickname, sex, imgpath, token; }
	public static class Message { public String id, userid, title, content, inserttime; }

	// records made at run time
	public static class CartLine { public String userid, productid, productname, price, count, producttypeid, shopid, tablenumid; }
	/** A queue ticket; state 1 waiting, 2 seated, 3 finished, 8 cancelled. */
	public static class Ticket { public String lineupid, shopid, userid, personcount, lineupnum; public long time; public int state = 1; }
	/** A booking; state 1 预定中, 2 预约成功, 3 拒绝, 4 预约取消, 5 预约完成. */
	public static class Booking {
		public String bookingid, shopid, userid, personcount, tabletype, contacts, phone, sex, remark;
		public long arrive, time;
		public int state = 1;
	}
	public static class Item { public String productid, productname, price, count; }
	/** A batch of dishes (batchnum) or a call (callbatchnum, content, answer); sent as NoPayEntity. */
	public static class Batch {
		public String batchnum, callbatchnum, content, inserttime, bsumprice, paystate = "0", paytime = "", answer;
		public List<Item> productlist = new ArrayList<Item>();
		public transient long time;
	}
	/** ordertype "1" seat, "2" line-up, "3" booking; state 1 未入座, 2 已入座, 3 已完成, 4 已结束, 8 已取消. */
	public static class Order {
		public String orderid, ordertype, shopid, userid, tablenumid = "", tablenumname = "", personcount = "";
		public int state;
		public long time;
		public List<Batch> batches = new ArrayList<Batch>(), calls = new ArrayList<Batch>();
	}
	public static class Collect { public String userid, shopid; public long time; }
	public static class Feedback { public String userid, content, inserttime; }
	public static class Payment { public String tradeno, orderid, paytype, amount; public List<Batch> covers; public long time; }

	public List<ShopType> shopTypes;
	public List<Shop> shops;
	public List<TableType> tableTypes;
	public List<Table> tables;
	public List<ProductType> productTypes;
	public List<Product> products, callGoods;
	public List<Banner> banners;
	public List<String> distances;
	public List<Hot> hots;
	public Version version;
	public List<User> users = new ArrayList<User>();
	public List<Message> messages = new ArrayList<Message>();

	public List<CartLine> cart = new ArrayList<CartLine>();
	public List<Ticket> tickets = new ArrayList<Ticket>();
	public List<Booking> bookings = new ArrayList<Booking>();
	public List<Order> orders = new ArrayList<Order>();
	public List<Collect> collects = new ArrayList<Collect>();
	public List<Feedback> feedbacks = new ArrayList<Feedback>();
	public List<Payment> payments = new ArrayList<Payment>();
	/** The latest SMS code per phone + "/" + smstype. */
	public Map<String, String> smsCodes = new HashMap<String, String>();
	/** Uploaded files (avatars) by file name, served under FILES. */
	public Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** The last queue number given out per shop. */
	public Map<String, Integer> queueNumbers = new HashMap<String, Integer>();
	public int nextId = 10001;

	public static Store load() {
		try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(r, Store.class);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /backend/seed.json", e);
		}
	}

	public static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	public String newId() {
		return String.valueOf(nextId++);
	}

	// lookups
	public User user(String id) {
		for (User u : users) if (u.id.equals(id)) return u;
		return null;
	}
	public User userByPhone(String phone) {
		for (User u : users) if (u.phone.equals(phone)) return u;
		return null;
	}
	public Shop shop(String id) {
		for (Shop s : shops) if (s.shopid.equals(id)) return s;
		return null;
	}
	public Order order(String id) {
		for (Order o : orders) if (o.orderid.equals(id)) return o;
		return null;
	}
	public Ticket ticket(String id) {
		for (Ticket t : tickets) if (t.lineupid.equals(id)) return t;
		return null;
	}
	public Booking booking(String id) {
		for (Booking b : bookings) if (b.bookingid.equals(id)) return b;
		return null;
	}
	/** A menu product or a call good. */
	public Product product(String id) {
		for (Product p : products) if (p.productid.equals(id)) return p;
		for (Product p : callGoods) if (p.productid.equals(id)) return p;
		return null;
	}

	// shop-side changes, for tests (the app never makes them)

	/** The latest SMS code made for (phone, smstype), or null. */
	public String smsCode(String phone, String smstype) {
		return smsCodes.get(phone + "/" + smstype);
	}

	/** 2 accepted, 3 refused, 5 completed (4 is the user's cancel). */
	public void setBookingState(String bookingid, int state) {
		booking(bookingid).state = state;
	}

	/** Seats a waiting ticket: it leaves the queue and its line-up order (if any) becomes 已入座. */
	public void seatTicket(String lineupid) {
		ticket(lineupid).state = 2;
		Order o = order(lineupid);
		if (o != null) o.state = 2;
	}

	/** Sets an order's state; a seat order leaving 1/2 frees its table. */
	public void setOrderState(String orderid, int state) {
		order(orderid).state = state;
	}

	/** Payment completed: every unpaid batch and call of the order becomes paid now. */
	public void payOrder(String orderid) {
		Order o = order(orderid);
		long now = System.currentTimeMillis();
		for (List<Batch> list : List.of(o.batches, o.calls))
			for (Batch b : list)
				if ("0".equals(b.paystate)) {
					b.paystate = "1";
					b.paytime = date(now);
				}
	}

	public Message addMessage(String userid, String title, String content) {
		Message m = new Message();
		m.id = newId();
		m.userid = userid;
		m.title = title;
		m.content = content;
		m.inserttime = date(System.currentTimeMillis());
		messages.add(m);
		return m;
	}
}
