// Stand-in for the app's backend server (SunnyLifeInterface personHandler actions), written for this project:
// every action of the backend contract (server-actions.md, plus ShopPersonCount and ShopTableType), each
// computed from the Store and the request. One instance per request, run under the store's lock.
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store.*;

class Actions {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long MONTH = 30L * 24 * 3600 * 1000;
	private final Store s;
	private final Map<String, String> params;
	private final Map<String, byte[]> files;
	private final long now = System.currentTimeMillis();

	Actions(Store s, Map<String, String> params, Map<String, byte[]> files) {
		this.s = s;
		this.params = params;
		this.files = files;
	}

	Object run(String action) {
		switch (action) {
		case "UserLogin": return login();
		case "SMSCodeSend": return smsCodeSend();
		case "UserRegister": return register();
		case "FindPwd": return findPwd();
		case "UserPwdUpdate": return pwdUpdate();
		case "UserNickNameUpdate": return nicknameUpdate();
		case "UserSexUpdate": return sexUpdate();
		case "UserHeadUpdate": return headUpdate();
		case "UserLineBookCollCount": return counts();
		case "UserCollectionList": return collections();
		case "UserCollectionAdd": return collect(true);
		case "UserCollectionRemove": return collect(false);
		case "BannerIndex": return ok("成功", s.banners);
		case "ShopLikeHandler": return likeIndex();
		case "GetDistance": return distances();
		case "ShopTypeHandler": return shopTypes();
		case "SearchPosition": case "SearchType": return search();
		case "SearchIndex": return searchIndex();
		case "SearchHot": return ok("成功", s.hots);
		case "ShopHandler": return shopInfo();
		case "ServiceIndex": return serviceIndex();
		case "ShopPersonCount": return personCounts();
		case "ShopTableType": return tableTypes();
		case "LineUpShopTable": return queueStatus();
		case "LineUpAdd": return lineUpAdd();
		case "LineUpList": return lineUpList();
		case "LineUpCancel": return lineUpCancel();
		case "BookingAdd": return bookingAdd();
		case "BookingList": return bookingList();
		case "BookingCancel": return bookingCancel();
		case "UserSeatOrderCount": return seatOrderCount();
		case "ShopTableNum": return tableNums();
		case "UserUnFinishOrder": return unfinishedOrder();
		case "ShopTypeProduct": return menu();
		case "ShopCarList": return cartList();
		case "ShopCarAdd": return cartAdd();
		case "ShopCarRemove": return cartRemove();
		case "UserOrder": return userOrders();
		case "OrderSeatAdd": return seatOrderAdd();
		case "OrderLineUpMeal": return meal("2");
		case "OrderBookingMeal": return meal("3");
		case "OrderList": return orderList();
		case "OrderDetail": case "OrderSeatInfo": return orderDetail();
		case "getPay": return pay();
		case "CallList": return callList();
		case "OrderSeatCallAdd": return callAdd("1");
		case "OrderLineUpCallAdd": return callAdd("2");
		case "OrderBookingCallAdd": return callAdd("3");
		case "UserFeedback": return feedback();
		case "queryVersion": return ok("成功", List.of(s.version));
		case "UserMessageList": return messages();
		default: return fail("未知的接口：" + action);
		}
	}

	// ---- replies

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static Map<String, Object> ok(String message, List<?> obj) {
		return m("code", "200", "message", message, "obj", obj);
	}

	static Map<String, Object> fail(String message) {
		return m("code", "400", "message", message, "obj", List.of());
	}

	/** The ResultListEntity reply: obj [{result:"1"}]. */
	static Map<String, Object> done(String message) {
		return ok(message, List.of(m("result", "1")));
	}

	// ---- account

	private Object login() {
		User u = s.userByPhone(p("loginname"));
		if (u == null || !u.pwd.equals(p("pwd"))) return fail("手机号或密码错误");
		if (!p("token").isEmpty()) u.token = p("token");
		return ok("登录成功", List.of(m("id", u.id, "nickname", u.nickname, "phone", u.phone, "sex", u.sex, "imgpath", u.imgpath)));
	}

	private Object smsCodeSend() {
		String phone = p("phone"), type = p("smstype");
		boolean known = s.userByPhone(phone) != null;
		if (phone.isEmpty()) return fail("请输入手机号");
		if (!type.equals("1") && !type.equals("4")) return fail("短信类型错误");
		if (type.equals("1") && known) return fail("该手机号已注册");
		if (type.equals("4") && !known) return fail("该手机号未注册");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		s.smsCodes.put(phone + "/" + type, code);
		System.out.println("SMS code for " + phone + " (type " + type + "): " + code);
		return done("验证码已发送");
	}

	/** True when smscode is the latest code for (phone, type); a code works once. */
	private boolean useCode(String phone, String type) {
		String code = s.smsCode(phone, type);
		if (code == null || !code.equals(p("smscode"))) return false;
		s.smsCodes.remove(phone + "/" + type);
		return true;
	}

	private Object register() {
		String phone = p("phone");
		if (phone.isEmpty() || p("pwd").isEmpty()) return fail("请输入手机号和密码");
		if (s.userByPhone(phone) != null) return fail("该手机号已注册");
		if (!useCode(phone, "1")) return fail("验证码错误");
		User u = new User();
		u.id = s.newId();
		u.phone = phone;
		u.pwd = p("pwd");
		u.nickname = phone;
		u.sex = "";
		u.imgpath = "";
		s.users.add(u);
		return done("注册成功");
	}

	private Object findPwd() {
		User u = s.userByPhone(p("phone"));
		if (u == null) return fail("该手机号未注册");
		if (p("pwd").isEmpty()) return fail("请输入新密码");
		if (!useCode(u.phone, "4")) return fail("验证码错误");
		u.pwd = p("pwd");
		return done("密码已重置");
	}

	private Object pwdUpdate() {
		User u = me();
		if (u == null) return fail("用户不存在");
		if (!u.pwd.equals(p("oldpwd"))) return fail("原密码错误");
		if (p("newpwd").isEmpty()) return fail("请输入新密码");
		u.pwd = p("newpwd");
		return done("密码修改成功");
	}

	private Object nicknameUpdate() {
		User u = me();
		if (u == null) return fail("用户不存在");
		if (p("nickname").trim().isEmpty()) return fail("请输入昵称");
		u.nickname = p("nickname");
		return done("昵称修改成功");
	}

	private Object sexUpdate() {
		User u = me();
		if (u == null) return fail("用户不存在");
		if (!p("sex").equals("1") && !p("sex").equals("0")) return fail("请选择性别");
		u.sex = p("sex");
		return done("性别修改成功");
	}

	private Object headUpdate() {
		User u = me();
		byte[] img = files.get("file");
		if (u == null) return fail("用户不存在");
		if (img == null || img.length == 0) return fail("请选择头像图片");
		String name = "avatar-" + u.id + "-" + s.newId() + ".jpg";
		s.uploads.put(name, img);
		u.imgpath = Store.FILES + name;
		return ok("头像上传成功", List.of(m("result", "1", "imgpath", u.imgpath)));
	}

	private Object counts() {
		User u = me();
		if (u == null) return fail("用户不存在");
		return ok("成功", List.of(m("lineCount", waitingTickets(u.id).size(), "bookingCount", bookingsOf(u.id).size(),
				"collCount", collectsOf(u.id).size())));
	}

	private Object collections() {
		User u = me();
		if (u == null) return fail("用户不存在");
		List<Object> rows = new ArrayList<Object>();
		for (Collect c : page(collectsOf(u.id), "pageindex")) rows.add(shopRow(s.shop(c.shopid)));
		return ok(rows.isEmpty() ? (collectsOf(u.id).isEmpty() ? "暂无收藏" : "没有更多收藏了") : "成功", rows);
	}

	private Object collect(boolean add) {
		User u = me();
		Shop sh = s.shop(p("shopid"));
		if (u == null) return fail("用户不存在");
		if (sh == null) return fail("商家不存在");
		Collect c = collected(u.id, sh.shopid);
		if (add && c == null) {
			c = new Collect();
			c.userid = u.id;
			c.shopid = sh.shopid;
			c.time = now;
			s.collects.add(c);
		} else if (!add && c != null) {
			s.collects.remove(c);
		}
		return done(add ? "收藏成功" : "已取消收藏");
	}

	// ---- shops and search

	private Object likeIndex() {
		List<Shop> shops = new ArrayList<Shop>();
		for (Shop sh : s.shops) if (sh.recommended) shops.add(sh);
		shops.sort(Comparator.comparingInt((Shop sh) -> Integer.parseInt(sh.star)).reversed());
		List<Object> rows = new ArrayList<Object>();
		for (Shop sh : shops) rows.add(shopRow(sh));
		return ok("成功", rows);
	}

	private Object distances() {
		List<Object> rows = new ArrayList<Object>();
		for (String d : s.distances) if (num(d) > 0) rows.add(m("distance", d));
		return ok("成功", rows);
	}

	/** All seeded types are top level (parent "0"). */
	private Object shopTypes() {
		return ok("成功", p("typeid").equals("0") || p("typeid").isEmpty() ? s.shopTypes : List.of());
	}

	/** SearchPosition and SearchType: type and distance filters, nearest first, 10 a page. */
	private Object search() {
		List<Object> rows = new ArrayList<Object>();
		for (Shop sh : page(filtered(), "pageindex")) rows.add(searchRow(sh, bestSellers(sh)));
		return ok(rows.isEmpty() ? "暂无商家" : "成功", rows);
	}

	private Object searchIndex() {
		String key = p("name").trim().toLowerCase();
		List<Object> rows = new ArrayList<Object>();
		for (Shop sh : filtered()) {
			boolean byName = key.isEmpty() || sh.shop.toLowerCase().contains(key);
			List<Product> dishes = byName ? bestSellers(sh) : new ArrayList<Product>();
			if (!byName) for (Product pr : menuOf(sh.shopid)) if (pr.productname.toLowerCase().contains(key)) dishes.add(pr);
			if (byName || !dishes.isEmpty()) rows.add(searchRow(sh, dishes));
		}
		return ok(rows.isEmpty() ? "没有找到相关商家" : "成功", rows);
	}

	private Object shopInfo() {
		Shop sh = s.shop(p("shopid"));
		if (sh == null) return fail("商家不存在");
		List<Object> types = new ArrayList<Object>(), banners = new ArrayList<Object>();
		for (String t : sh.types) types.add(m("typeid", t, "typename", typeName(t)));
		for (String img : sh.bannerlist) banners.add(m("img", img));
		Map<String, Object> row = shopRow(sh);
		row.putAll(m("iswifi", sh.wifi ? "1" : "0", "typelist", types, "phone", sh.phone, "address", sh.address,
				"opentime", sh.opentime, "closetime", sh.closetime, "bannerlist", banners,
				"collection", collected(p("userid"), sh.shopid) != null ? "1" : "0"));
		return ok("成功", List.of(row));
	}

	private Object serviceIndex() {
		List<Object> rows = new ArrayList<Object>();
		for (Shop sh : nearest(s.shops))
			rows.add(m("shopid", sh.shopid, "shop", sh.shop, "img", sh.img, "star", sh.star, "personaverage", sh.personaverage,
					"typename", typeName(sh), "juli", juli(sh), "Iswifi", sh.wifi ? "1" : "0", "tablenum", String.valueOf(waiting(sh.shopid))));
		return ok("成功", rows);
	}

	/** Person counts 1..the most seats of the shop's table types. */
	private Object personCounts() {
		Shop sh = s.shop(p("shopid"));
		if (sh == null) return fail("商家不存在");
		int max = 0;
		for (TableType t : tableTypesOf(sh.shopid)) max = Math.max(max, t.seats);
		List<Object> rows = new ArrayList<Object>();
		for (int i = 1; i <= max; i++) rows.add(m("personcount", String.valueOf(i)));
		return ok(rows.isEmpty() ? "该商家暂无桌位" : "成功", rows);
	}

	/** The shop's table types that seat personcount. */
	private Object tableTypes() {
		Shop sh = s.shop(p("shopid"));
		if (sh == null) return fail("商家不存在");
		List<Object> rows = new ArrayList<Object>();
		for (TableType t : tableTypesOf(sh.shopid))
			if (t.seats >= integer(p("personcount")))
				rows.add(m("tableid", t.tableid, "typeid", t.typeid, "typename", t.typename, "name", t.name));
		return ok(rows.isEmpty() ? "暂无合适的桌位" : "成功", rows);
	}

	// ---- queue

	/** Waiting tickets per table type; a ticket counts for the smallest type that seats it. */
	private Object queueStatus() {
		Shop sh = s.shop(p("shopid"));
		if (sh == null) return fail("商家不存在");
		List<Object> rows = new ArrayList<Object>();
		for (TableType t : tableTypesOf(sh.shopid)) {
			int n = 0;
			for (Ticket k : s.tickets) if (k.state == 1 && k.shopid.equals(sh.shopid) && fit(sh.shopid, integer(k.personcount)) == t) n++;
			rows.add(m("tableid", t.tableid, "typename", t.typename, "name", t.name, "waitcount", String.valueOf(n)));
		}
		return ok(rows.isEmpty() ? "该商家暂无桌位信息" : "成功", rows);
	}

	private Object lineUpAdd() {
		Shop sh = s.shop(p("shopid"));
		User u = me();
		if (sh == null) return fail("商家不存在");
		if (u == null) return fail("用户不存在");
		if (integer(p("personcount")) <= 0) return fail("请选择用餐人数");
		for (Ticket k : waitingTickets(u.id)) if (k.shopid.equals(sh.shopid)) return fail("您已在该商家排队");
		Ticket t = new Ticket();
		t.lineupid = s.newId();
		t.shopid = sh.shopid;
		t.userid = u.id;
		t.personcount = String.valueOf(integer(p("personcount")));
		int number = s.queueNumbers.getOrDefault(sh.shopid, 0) + 1;
		s.queueNumbers.put(sh.shopid, number);
		t.lineupnum = String.valueOf(number);
		t.time = now;
		s.tickets.add(t);
		int ahead = ahead(t);
		return ok("排队成功", List.of(m("lineupid", t.lineupid, "lineupnum", t.lineupnum, "inserttime", Store.date(t.time),
				"waitcount", String.valueOf(ahead), "estimate", String.valueOf(ahead * sh.minutes))));
	}

	private Object lineUpList() {
		User u = me();
		if (u == null) return fail("用户不存在");
		List<Object> rows = new ArrayList<Object>();
		for (Ticket t : newest(waitingTickets(u.id))) {
			Shop sh = s.shop(t.shopid);
			Order o = s.order(t.lineupid);
			int ahead = ahead(t);
			rows.add(m("lineupid", t.lineupid, "shopid", t.shopid, "shopname", sh.shop, "inserttime", Store.date(t.time),
					"lineupnum", t.lineupnum, "time", String.valueOf((now - t.time) / 60000), "waitcount", String.valueOf(ahead),
					"estimate", String.valueOf(ahead * sh.minutes), "tel", sh.phone,
					"batchnumlist", flat(o, "1"), "unbatchnumlist", flat(o, "0")));
		}
		return ok(rows.isEmpty() ? "暂无排队" : "成功", rows);
	}

	private Object lineUpCancel() {
		Ticket t = s.ticket(p("lineupid"));
		if (t == null || t.state != 1) return fail("排队信息不存在");
		t.state = 8;
		dropUnpaid(s.order(t.lineupid));
		return done("已取消排队");
	}

	// ---- booking

	private Object bookingAdd() {
		Shop sh = s.shop(p("shopid"));
		User u = me();
		if (sh == null) return fail("商家不存在");
		if (u == null) return fail("用户不存在");
		if (integer(p("personcount")) <= 0 || !p("tabletype").matches("[12]") || p("contacts").trim().isEmpty()
				|| p("phone").trim().isEmpty()) return fail("请填写完整的预订信息");
		long at;
		try {
			at = new SimpleDateFormat("yyyyMMddHHmmss").parse(p("bookingtime")).getTime();
		} catch (ParseException e) {
			return fail("请选择用餐时间");
		}
		if (at < now) return fail("用餐时间已过，请重新选择");
		Booking b = new Booking();
		b.bookingid = s.newId();
		b.shopid = sh.shopid;
		b.userid = u.id;
		b.personcount = String.valueOf(integer(p("personcount")));
		b.tabletype = p("tabletype");
		b.contacts = p("contacts");
		b.phone = p("phone");
		b.sex = p("sex");
		b.remark = p("remark");
		b.arrive = at;
		b.time = now;
		s.bookings.add(b);
		return ok("预订成功，请等待商家确认", List.of(m("bookingid", b.bookingid)));
	}

	private Object bookingList() {
		User u = me();
		if (u == null) return fail("用户不存在");
		List<Object> rows = new ArrayList<Object>();
		for (Booking b : page(newest(bookingsOf(u.id)), "pageIndex")) {
			Shop sh = s.shop(b.shopid);
			Order o = s.order(b.bookingid);
			rows.add(m("bookingid", b.bookingid, "shopid", b.shopid, "shopname", sh.shop, "imgpath", sh.img, "state", b.state,
					"orderdate", Store.date(b.time), "personcount", b.personcount, "arrivetime", Store.date(b.arrive),
					"tabletype", Integer.parseInt(b.tabletype), "tel", sh.phone, "batchnumlist", flat(o, "1"), "unbatchnumlist", flat(o, "0")));
		}
		return ok(rows.isEmpty() ? "暂无预订" : "成功", rows);
	}

	private Object bookingCancel() {
		Booking b = s.booking(p("bookingid"));
		if (b == null) return fail("预订不存在");
		if (b.state != 1 && b.state != 2) return fail("该预订不能取消");
		b.state = 4;
		dropUnpaid(s.order(b.bookingid));
		return done("已取消预订");
	}

	// ---- seat order

	private Object seatOrderCount() {
		Shop sh = s.shop(p("shopid"));
		if (sh == null || freeTables(sh.shopid, null).isEmpty()) return fail("暂无空闲座位");
		return ok("成功", List.of(m("shopid", sh.shopid, "ordertype", "1", "orderid", "")));
	}

	private Object tableNums() {
		Shop sh = s.shop(p("shopid"));
		if (sh == null) return fail("商家不存在");
		List<Object> rows = new ArrayList<Object>();
		for (Table t : freeTables(sh.shopid, p("tableid"))) rows.add(m("tablenumid", t.tablenumid, "tablenumname", t.tablenumname));
		return ok(rows.isEmpty() ? "暂无空闲桌位" : "成功", rows);
	}

	private Object unfinishedOrder() {
		User u = me();
		if (u != null)
			for (Order o : newest(s.orders))
				if (o.userid.equals(u.id) && o.shopid.equals(p("shopid")) && unfinished(o))
					return ok("成功", List.of(m("orderid", o.orderid, "ordertype", o.ordertype, "shopid", o.shopid)));
		return fail("您在该商家没有未完成的订单");
	}

	// ---- cart, orders, payment

	private Object menu() {
		Shop sh = s.shop(p("shopid"));
		if (sh == null) return fail("商家不存在");
		List<Object> rows = new ArrayList<Object>();
		for (ProductType t : s.productTypes) {
			if (!t.shopid.equals(sh.shopid)) continue;
			List<Object> dishes = new ArrayList<Object>();
			for (Product pr : menuOf(sh.shopid)) if (pr.typeid.equals(t.typeid)) dishes.add(productRow(pr));
			rows.add(m("typeid", t.typeid, "typename", t.typename, "productList", dishes));
		}
		return ok(rows.isEmpty() ? "该商家暂无菜单" : "成功", rows);
	}

	private Object cartList() {
		List<CartLine> lines = new ArrayList<CartLine>();
		long sum = 0;
		for (CartLine l : s.cart)
			if (l.userid.equals(p("userid"))) {
				lines.add(l);
				sum += cents(l.price) * integer(l.count);
			}
		return m("code", "200", "message", lines.isEmpty() ? "购物车为空" : "成功", "sumprice", money(sum), "obj", lines);
	}

	/** Sets the line's count (≤0 removes it). */
	private Object cartAdd() {
		User u = me();
		Product pr = s.product(p("productid"));
		if (u == null) return fail("用户不存在");
		if (pr == null || !pr.shopid.equals(p("shopid"))) return fail("该商品不属于此商家");
		int count = integer(p("count"));
		CartLine line = line(u.id, pr.productid);
		if (count <= 0) {
			s.cart.remove(line);
			return ok("已移出购物车", List.of(m("productid", pr.productid, "count", "0")));
		}
		if (line == null) {
			line = new CartLine();
			line.userid = u.id;
			line.productid = pr.productid;
			line.productname = pr.productname;
			line.price = pr.price;
			line.shopid = pr.shopid;
			s.cart.add(line);
		}
		line.count = String.valueOf(count);
		line.producttypeid = p("producttypeid").isEmpty() ? (pr.typeid == null ? "0" : pr.typeid) : p("producttypeid");
		line.tablenumid = p("tablenumid").isEmpty() ? "0" : p("tablenumid");
		return ok("成功", List.of(line));
	}

	private Object cartRemove() {
		if (me() == null) return fail("用户不存在");
		s.cart.remove(line(p("userid"), p("productid")));
		return done("已删除");
	}

	private Object userOrders() {
		User u = me();
		if (u == null) return fail("用户不存在");
		List<Object> rows = new ArrayList<Object>();
		for (Order o : newest(s.orders))
			if (o.userid.equals(u.id) && unfinished(o)) rows.add(m("orderid", o.orderid, "shopid", o.shopid, "ordertype", o.ordertype));
		return ok(rows.isEmpty() ? "暂无未完成的订单" : "成功", rows);
	}

	private Object seatOrderAdd() {
		User u = me();
		Shop sh = s.shop(p("shopid"));
		Table table = null;
		for (Table t : s.tables) if (t.tablenumid.equals(p("tablenumid"))) table = t;
		if (u == null) return fail("用户不存在");
		if (sh == null) return fail("商家不存在");
		if (table == null || !table.shopid.equals(sh.shopid)) return fail("桌号不存在");
		if (held(table.tablenumid)) return fail("该桌已有人，请重新选择");
		Batch b = takeLines(u.id, sh.shopid, false);
		if (b.productlist.isEmpty()) return fail("购物车为空，请先点菜");
		Order o = newOrder(s.newId(), "1", sh.shopid, u.id, 2);
		o.tablenumid = table.tablenumid;
		o.tablenumname = table.tablenumname;
		o.personcount = p("personcount");
		b.batchnum = s.newId();
		o.batches.add(b);
		return ok("下单成功", List.of(m("orderid", o.orderid, "sumprice", money(sum(o, "0")))));
	}

	/** OrderLineUpMeal ("2", orderid = lineupid) and OrderBookingMeal ("3", orderid = bookingid). */
	private Object meal(String type) {
		User u = me();
		String id = p("orderid"), shopid;
		if (u == null) return fail("用户不存在");
		if (id.isEmpty()) return fail(type.equals("2") ? "请先排队取号再点餐" : "请先预订再点餐");
		Order o = s.order(id);
		if (o != null) {
			if (!o.ordertype.equals(type) || !o.userid.equals(u.id) || !unfinished(o)) return fail("订单不存在");
			shopid = o.shopid;
		} else if (type.equals("2")) {
			Ticket t = s.ticket(id);
			if (t == null || t.state != 1 || !t.userid.equals(u.id) || !t.shopid.equals(p("shopid"))) return fail("排队信息不存在");
			shopid = t.shopid;
		} else {
			Booking bk = s.booking(id);
			if (bk == null || !bk.userid.equals(u.id) || !bk.shopid.equals(p("shopid"))) return fail("预订不存在");
			if (bk.state != 2 && bk.state != 5) return fail("预订尚未成功，暂不能点餐");
			shopid = bk.shopid;
		}
		Batch b = takeLines(u.id, shopid, false);
		if (b.productlist.isEmpty()) return fail("购物车为空，请先点菜");
		if (o == null) o = newOrder(id, type, shopid, u.id, 1);
		b.batchnum = s.newId();
		o.batches.add(b);
		return ok("下单成功", List.of(m("orderid", o.orderid, "sumprice", money(sum(o, "0")))));
	}

	private Object orderList() {
		User u = me();
		if (u == null) return fail("用户不存在");
		List<Order> mine = new ArrayList<Order>();
		for (Order o : newest(s.orders)) if (o.userid.equals(u.id)) mine.add(o);
		List<Object> rows = new ArrayList<Object>();
		for (Order o : page(mine, "pageindex")) {
			Shop sh = s.shop(o.shopid);
			rows.add(m("orderid", o.orderid, "ordertype", o.ordertype, "shopid", o.shopid, "shopname", sh.shop, "imgpath", sh.img,
					"orderdate", Store.date(o.time), "state", o.state, "sumprice", money(sum(o, "1"))));
		}
		return ok(rows.isEmpty() ? "暂无订单" : "成功", rows);
	}

	/** OrderDetail (ordertype, orderid) and OrderSeatInfo (orderid): sumprice is the amount due, a number. */
	private Object orderDetail() {
		Order o = s.order(p("orderid"));
		if (o == null || !p("ordertype").isEmpty() && !p("ordertype").equals(o.ordertype)) return fail("订单不存在");
		return ok("成功", List.of(m("ordernum", o.orderid, "orderdate", Store.date(o.time), "shopid", o.shopid,
				"shopname", s.shop(o.shopid).shop, "tablenumname", o.tablenumname, "sumprice", sum(o, "0") / 100.0,
				"unbatchnumlist", pick(o.batches, "0"), "uncalllist", pick(o.calls, "0"),
				"batchnumlist", pick(o.batches, "1"), "calllist", pick(o.calls, "1"))));
	}

	/** Records a pending payment of the amount due; never marks anything paid (see Store.payOrder). */
	private Object pay() {
		Order o = s.order(p("orderid"));
		if (o == null || !p("ordertype").isEmpty() && !p("ordertype").equals(o.ordertype) || sum(o, "0") <= 0
				|| !p("paytype").matches("[12]")) return m("stateCode", "0001", "datas", "");
		Payment pay = new Payment();
		pay.tradeno = "SL" + s.newId() + now;
		pay.orderid = o.orderid;
		pay.paytype = p("paytype");
		pay.amount = money(sum(o, "0"));
		pay.covers = new ArrayList<Batch>(pick(o.batches, "0"));
		pay.covers.addAll(pick(o.calls, "0"));
		pay.time = now;
		s.payments.add(pay);
		if (pay.paytype.equals("1"))
			return m("stateCode", "0000", "datas", "out_trade_no=" + pay.tradeno + "&total_amount=" + pay.amount
					+ "&subject=" + s.shop(o.shopid).shop + " 订单" + o.orderid);
		String appid = "wx0000standin", partner = "1900000109", prepay = "wx" + pay.tradeno;
		String nonce = Long.toHexString(RANDOM.nextLong()), stamp = String.valueOf(now / 1000);
		String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
				+ "&prepayid=" + prepay + "&timestamp=" + stamp);
		return m("stateCode", "0000", "datas", m("appid", appid, "partnerid", partner, "prepayid", prepay,
				"packages", "Sign=WXPay", "noncestr", nonce, "timestamp", stamp, "sign", sign));
	}

	// ---- call service

	private Object callList() {
		Shop sh = s.shop(p("shopid"));
		if (sh == null) return fail("商家不存在");
		List<Object> rows = new ArrayList<Object>();
		for (Product g : s.callGoods)
			if (g.shopid.equals(sh.shopid)) rows.add(m("productid", g.productid, "productname", g.productname, "price", g.price, "count", "0"));
		return m("code", "200", "message", rows.isEmpty() ? "该商家暂无服务项目" : "成功", "sumprice", "0.00", "obj", rows);
	}

	/** The order user's call goods at the order's shop leave the cart and become an unpaid call. */
	private Object callAdd(String type) {
		Order o = s.order(p("orderid"));
		if (o == null || !o.ordertype.equals(type) || !unfinished(o)) return fail("订单不存在或已结束");
		Batch b = takeLines(o.userid, o.shopid, true);
		if (b.productlist.isEmpty() && p("content").trim().isEmpty()) return fail("请输入呼叫内容，或者选择商品");
		b.callbatchnum = s.newId();
		b.content = p("content");
		b.answer = "";
		o.calls.add(b);
		return ok("呼叫成功", List.of(m("callbatchnum", b.callbatchnum)));
	}

	// ---- misc

	private Object feedback() {
		User u = me();
		if (u == null) return fail("用户不存在");
		if (p("content").trim().isEmpty()) return fail("请输入反馈内容");
		Feedback f = new Feedback();
		f.userid = u.id;
		f.content = p("content");
		f.inserttime = Store.date(now);
		s.feedbacks.add(f);
		return done("感谢您的反馈");
	}

	private Object messages() {
		User u = me();
		if (u == null) return fail("用户不存在");
		List<Message> rows = new ArrayList<Message>();
		for (Message msg : newest(s.messages)) if (msg.userid.equals(u.id)) rows.add(msg);
		rows.sort(Comparator.comparing((Message msg) -> msg.inserttime).reversed());
		return ok(rows.isEmpty() ? "暂无消息" : "成功", rows);
	}

	// ---- helpers

	private String p(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	private User me() {
		return s.user(p("userid"));
	}

	private static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int integer(String v) {
		return (int) num(v);
	}

	static long cents(String price) {
		return Math.round(num(price) * 100);
	}

	static String money(long cents) {
		return String.format("%d.%02d", cents / 100, cents % 100);
	}

	private static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> List<T> newest(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		Collections.reverse(copy);
		return copy;
	}

	/** 10 rows a page, 1-based; a missing page is page 1. */
	private <T> List<T> page(List<T> all, String key) {
		int from = Math.min(all.size(), (Math.max(1, integer(p(key))) - 1) * 10);
		return all.subList(from, Math.min(all.size(), from + 10));
	}

	/** Whole metres from the request's lng/lat, or -1 with no position (lng = lat = 0 or absent). */
	private long metres(Shop sh) {
		double lng = num(p("lng")), lat = num(p("lat"));
		if (lng == 0 && lat == 0) return -1;
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(sh.lat);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(sh.lng - lng) / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	private String juli(Shop sh) {
		long d = metres(sh);
		return d < 0 ? "" : String.valueOf(d);
	}

	private List<Shop> nearest(List<Shop> shops) {
		List<Shop> sorted = new ArrayList<Shop>(shops);
		sorted.sort(Comparator.comparingLong(this::metres));
		return sorted;
	}

	/** Shops of typeid (absent or "0" = all) within distance km (absent = any), nearest first. */
	private List<Shop> filtered() {
		List<Shop> shops = new ArrayList<Shop>();
		double km = num(p("distance"));
		for (Shop sh : s.shops)
			if ((p("typeid").isEmpty() || p("typeid").equals("0") || sh.types.contains(p("typeid")))
					&& (km <= 0 || km * 1000 >= metres(sh))) shops.add(sh);
		return nearest(shops);
	}

	private String typeName(String id) {
		for (ShopType t : s.shopTypes) if (t.id.equals(id)) return t.name;
		return "";
	}

	private String typeName(Shop sh) {
		return sh.types.isEmpty() ? "" : typeName(sh.types.get(0));
	}

	/** A CollectEntity row (LikeIndex, UserCollectionList, ShopInfo); id is the shop id. */
	private Map<String, Object> shopRow(Shop sh) {
		return m("id", sh.shopid, "shopid", sh.shopid, "shop", sh.shop, "personaverage", sh.personaverage, "juli", juli(sh),
				"typename", typeName(sh), "img", sh.img, "star", sh.star);
	}

	private Map<String, Object> searchRow(Shop sh, List<Product> dishes) {
		List<Object> menu = new ArrayList<Object>();
		for (Product pr : dishes) menu.add(productRow(pr));
		return m("shopid", sh.shopid, "shop", sh.shop, "personaverage", sh.personaverage, "juli", juli(sh), "typename", typeName(sh),
				"img", sh.img, "star", sh.star, "tablenum", String.valueOf(waiting(sh.shopid)), "vegetablemenu", menu);
	}

	private Map<String, Object> productRow(Product pr) {
		return m("productid", pr.productid, "productname", pr.productname, "price", pr.price, "imgpath", pr.imgpath,
				"mounthcount", String.valueOf(monthCount(pr)));
	}

	private List<Product> menuOf(String shopid) {
		List<Product> list = new ArrayList<Product>();
		for (Product pr : s.products) if (pr.shopid.equals(shopid)) list.add(pr);
		return list;
	}

	private List<Product> bestSellers(Shop sh) {
		List<Product> list = menuOf(sh.shopid);
		list.sort(Comparator.comparingInt(this::monthCount).reversed());
		return new ArrayList<Product>(list.subList(0, Math.min(3, list.size())));
	}

	/** The seeded base plus the units in the shop's batches of the last 30 days. */
	private int monthCount(Product pr) {
		int n = pr.mounthcount;
		for (Order o : s.orders)
			if (o.shopid.equals(pr.shopid))
				for (Batch b : o.batches)
					if (b.time >= now - MONTH)
						for (Item i : b.productlist) if (i.productid.equals(pr.productid)) n += integer(i.count);
		return n;
	}

	private Collect collected(String userid, String shopid) {
		for (Collect c : s.collects) if (c.userid.equals(userid) && c.shopid.equals(shopid)) return c;
		return null;
	}

	/** The user's collections, newest first. */
	private List<Collect> collectsOf(String userid) {
		List<Collect> list = new ArrayList<Collect>();
		for (Collect c : newest(s.collects)) if (c.userid.equals(userid)) list.add(c);
		return list;
	}

	private List<Ticket> waitingTickets(String userid) {
		List<Ticket> list = new ArrayList<Ticket>();
		for (Ticket t : s.tickets) if (t.state == 1 && t.userid.equals(userid)) list.add(t);
		return list;
	}

	/** The user's bookings but the cancelled ones. */
	private List<Booking> bookingsOf(String userid) {
		List<Booking> list = new ArrayList<Booking>();
		for (Booking b : s.bookings) if (b.state != 4 && b.userid.equals(userid)) list.add(b);
		return list;
	}

	private int waiting(String shopid) {
		int n = 0;
		for (Ticket t : s.tickets) if (t.state == 1 && t.shopid.equals(shopid)) n++;
		return n;
	}

	/** The shop's tickets still waiting ahead of t. */
	private int ahead(Ticket t) {
		int n = 0;
		for (Ticket k : s.tickets.subList(0, s.tickets.indexOf(t))) if (k.state == 1 && k.shopid.equals(t.shopid)) n++;
		return n;
	}

	private List<TableType> tableTypesOf(String shopid) {
		List<TableType> list = new ArrayList<TableType>();
		for (TableType t : s.tableTypes) if (t.shopid.equals(shopid)) list.add(t);
		return list;
	}

	/** The smallest table type that seats persons, else the largest. */
	private TableType fit(String shopid, int persons) {
		TableType best = null, max = null;
		for (TableType t : tableTypesOf(shopid)) {
			if (max == null || t.seats > max.seats) max = t;
			if (t.seats >= persons && (best == null || t.seats < best.seats)) best = t;
		}
		return best != null ? best : max;
	}

	private boolean unfinished(Order o) {
		return o.state == 1 || o.state == 2;
	}

	/** A table is held by an unfinished seat order. */
	private boolean held(String tablenumid) {
		for (Order o : s.orders) if (o.ordertype.equals("1") && unfinished(o) && o.tablenumid.equals(tablenumid)) return true;
		return false;
	}

	private List<Table> freeTables(String shopid, String tableid) {
		List<Table> list = new ArrayList<Table>();
		for (Table t : s.tables)
			if (t.shopid.equals(shopid) && (tableid == null || t.tableid.equals(tableid)) && !held(t.tablenumid)) list.add(t);
		return list;
	}

	private CartLine line(String userid, String productid) {
		for (CartLine l : s.cart) if (l.userid.equals(userid) && l.productid.equals(productid)) return l;
		return null;
	}

	private boolean isCallGood(String productid) {
		for (Product g : s.callGoods) if (g.productid.equals(productid)) return true;
		return false;
	}

	/** Moves the user's menu lines (or call-goods lines) at the shop out of the cart into a new unpaid batch. */
	private Batch takeLines(String userid, String shopid, boolean callGoods) {
		Batch b = new Batch();
		long total = 0;
		for (Iterator<CartLine> it = s.cart.iterator(); it.hasNext();) {
			CartLine l = it.next();
			if (!l.userid.equals(userid) || !l.shopid.equals(shopid) || isCallGood(l.productid) != callGoods) continue;
			Item i = new Item();
			i.productid = l.productid;
			i.productname = l.productname;
			i.price = l.price;
			i.count = l.count;
			b.productlist.add(i);
			total += cents(l.price) * integer(l.count);
			it.remove();
		}
		b.bsumprice = money(total);
		b.time = now;
		b.inserttime = Store.date(now);
		return b;
	}

	private Order newOrder(String orderid, String type, String shopid, String userid, int state) {
		Order o = new Order();
		o.orderid = orderid;
		o.ordertype = type;
		o.shopid = shopid;
		o.userid = userid;
		o.state = state;
		o.time = now;
		s.orders.add(o);
		return o;
	}

	/** In cents: the unpaid ("0", the amount due) or paid ("1") batches and calls of the order. */
	private long sum(Order o, String paystate) {
		long total = 0;
		for (Batch b : o.batches) if (b.paystate.equals(paystate)) total += cents(b.bsumprice);
		for (Batch b : o.calls) if (b.paystate.equals(paystate)) total += cents(b.bsumprice);
		return total;
	}

	/** The batches with that paystate, newest first. */
	private List<Batch> pick(List<Batch> batches, String paystate) {
		List<Batch> list = new ArrayList<Batch>();
		for (Batch b : newest(batches)) if (b.paystate.equals(paystate)) list.add(b);
		return list;
	}

	/** The products of the order's paid ("1") or unpaid ("0") batches, flat; [] without an order. */
	private List<Item> flat(Order o, String paystate) {
		List<Item> items = new ArrayList<Item>();
		if (o != null) for (Batch b : pick(o.batches, paystate)) items.addAll(b.productlist);
		return items;
	}

	/** A cancel drops the unpaid batches and calls; with nothing paid the order is cancelled (8). */
	private void dropUnpaid(Order o) {
		if (o == null) return;
		o.batches.removeIf(b -> b.paystate.equals("0"));
		o.calls.removeIf(b -> b.paystate.equals("0"));
		if (o.batches.isEmpty() && o.calls.isEmpty()) o.state = 8;
	}
}
