/*
 * Stand-in for the app's backend server (not the real one): the state it keeps and one method per
 * .action the app calls, named as the action. Each takes the request's form fields and returns the
 * "result" object of the reply. Reference data comes from seed.json beside this file.
 */
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.easemob.chat.EMChatManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Actions {
	public final JSONObject seed;
	/** account_id -> account */
	public final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
	/** token -> account_id */
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** uploaded images served back under /files/ */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** the errands, oldest first */
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** the last SMS code sent to each phone number */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** the real-name requests waiting to be reviewed: account_id -> request */
	public final Map<String, JSONObject> realNames = new HashMap<String, JSONObject>();
	private int lastId = 100;
	/** the money records of each account: account_id -> records (type, time, money, decrip) */
	public final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();
	/** the ratings each account got: account_id -> (evaluate_time, evaluate_score, evaluate_content, nick_name) */
	public final Map<String, List<JSONObject>> ratings = new HashMap<String, List<JSONObject>>();
	/** friend invitations: id, from, to, apply_content, accepted */
	public final List<JSONObject> invites = new ArrayList<JSONObject>();
	/** bank cards: id, account_id, bankName, cardNumber, name */
	public final List<JSONObject> cards = new ArrayList<JSONObject>();
	/** feedback: account_id, content */
	public final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	/** the reports of errands: token's account_id, bill_id, type, content */
	public final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** push tokens of the devices: account_id -> dev_token */
	public final Map<String, String> devTokens = new HashMap<String, String>();

	public Actions() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray list = seed.getJSONArray("accounts");
		for (int i = 0; i < list.length(); i++) {
			JSONObject account = list.getJSONObject(i);
			accounts.put(account.getString("account_id"), account);
			setSchool(account, account.getString("school_id"), account.getString("depart_id"));
			account.put("finish_number", "0").put("quit_number", "0").put("good_rate", "100");
			EMChatManager.getInstance().createAccountOnServer(account.getString("account_name"), account.getString("password"));
		}
		list = seed.getJSONArray("orders");
		long now = now();
		for (int i = 0; i < list.length(); i++) {
			JSONObject order = new JSONObject(list.getJSONObject(i).toString());
			order.put("bill_id", String.valueOf(i + 1)).put("bill_number", "BRW" + (i + 1)).put("bill_status", "1")
					.put("bill_images", new JSONArray())
					.put("release_time", String.valueOf(now - order.getLong("hours_ago") * 3600))
					.put("require_time", String.valueOf(now + order.getLong("hours_left") * 3600));
			orders.add(order);
		}
	}

	/** keeps an uploaded image and gives the name it is served under */
	public synchronized String keep(byte[] image) {
		String name = "up" + (++lastId) + ".jpg";
		files.put(name, image);
		return name;
	}

	static String fileUrl(String name) {
		return "http://api.example:8080/files/" + name;
	}

	JSONObject byPhone(String phone) throws JSONException {
		for (JSONObject account : accounts.values()) {
			if (account.getString("account_name").equals(phone)) {
				return account;
			}
		}
		return null;
	}

	/** what a code check answers: null when the code is the one sent to the phone */
	String checkCode(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone)) ? null : "验证码错误";
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** the school (with its city) and the department of an account, by id */
	void setSchool(JSONObject account, String schoolId, String departId) throws JSONException {
		JSONArray cities = seed.getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONArray schools = cities.getJSONObject(i).getJSONArray("schoolInfo");
			for (int j = 0; j < schools.length(); j++) {
				if (schools.getJSONObject(j).getString("school_id").equals(schoolId)) {
					account.put("school_id", schoolId).put("school_name", schools.getJSONObject(j).getString("school_name"));
				}
			}
		}
		JSONArray departs = seed.getJSONObject("departs").optJSONArray(schoolId);
		for (int i = 0; departs != null && i < departs.length(); i++) {
			if (departs.getJSONObject(i).getString("depart_id").equals(departId)) {
				account.put("depart_id", departId).put("area_name", departs.getJSONObject(i).getString("depart_name"));
			}
		}
	}

	/** errands newest first */
	static List<JSONObject> newestFirst(List<JSONObject> list) {
		java.util.Collections.sort(list, new java.util.Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.valueOf(b.optLong("release_time")).compareTo(a.optLong("release_time"));
			}
		});
		return list;
	}

	/** one page of a list, with the paging fields the app reads */
	static JSONObject page(List<JSONObject> all, Map<String, String> p) throws JSONException {
		int count = Math.max(1, parse(p.get("list_count"), 20));
		int page = Math.max(1, parse(p.get("page"), 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
			list.put(all.get(i));
		}
		return ok().put("list", list).put("pagecount", Math.max(1, (all.size() + count - 1) / count))
				.put("time", p.containsKey("time") ? parse(p.get("time"), 0) : now());
	}

	static int parse(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	JSONObject category(String classId) throws JSONException {
		JSONArray classes = seed.getJSONArray("classes");
		for (int i = 0; i < classes.length(); i++) {
			if (classes.getJSONObject(i).getString("class_id").equals(classId)) {
				return classes.getJSONObject(i);
			}
		}
		return new JSONObject();
	}

	/** an errand as the app reads it (WorkVO), seen by the account viewer (may be null) */
	JSONObject orderView(JSONObject order, JSONObject viewer) throws JSONException {
		JSONObject view = new JSONObject(order.toString());
		JSONObject publisher = accounts.get(order.getString("publisher_id"));
		view.put("account_id", publisher.getString("account_id")).put("account_name", publisher.getString("nick_name"))
				.put("head_url", publisher.getString("url")).put("gender", publisher.getString("gender"))
				.put("good_rate", publisher.getString("good_rate")).put("publisher_name", publisher.getString("nick_name"))
				.put("publisher_head", publisher.getString("url")).put("publisher_sex", publisher.getString("gender"))
				.put("publisher_praise", publisher.getString("good_rate"))
				.put("publisher_goodrate", publisher.getString("good_rate"))
				.put("publisher_phone", publisher.getString("account_name"));
		JSONObject category = category(order.getString("class_id"));
		view.put("sclass_url", category.optString("class_list_url"));
		JSONArray small = category.optJSONArray("smallInfo");
		for (int i = 0; small != null && i < small.length(); i++) {
			if (small.getJSONObject(i).getString("small_title_id").equals(order.getString("sclass_id"))) {
				view.put("sclass_name", small.getJSONObject(i).getString("title_name"));
			}
		}
		JSONArray goods = order.optJSONArray("goods");
		view.put("good_number", String.valueOf(goods == null ? 0 : goods.length()));
		view.put("is_good", viewer != null && goods != null && goods.toString().contains("\"" + viewer.getString("account_id") + "\"") ? "1" : "0");
		JSONArray evalutes = order.optJSONArray("evalutes");
		view.put("evalute_number", String.valueOf(evalutes == null ? 0 : evalutes.length()));
		return view;
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("key", "1").put("message", "成功");
	}

	static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("key", "0").put("message", message);
	}

	/** the account that the request's token belongs to, or null */
	JSONObject user(Map<String, String> p) {
		String id = tokens.get(p.get("token"));
		return id == null ? null : accounts.get(id);
	}

	public JSONObject app_accountInfoByToken(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		return ok().put("info", info(user));
	}

	/** an account as others see it: without its password */
	static JSONObject info(JSONObject account) throws JSONException {
		JSONObject info = new JSONObject(account.toString());
		info.remove("password");
		return info;
	}

	public JSONObject app_school_all(Map<String, String> p) throws JSONException {
		return ok().put("list", seed.getJSONArray("cities"));
	}

	public JSONObject app_schoollist(Map<String, String> p) throws JSONException {
		JSONArray cities = seed.getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			if (cities.getJSONObject(i).getString("city_name").equals(p.get("city_name"))) {
				return ok().put("list", cities.getJSONObject(i).getJSONArray("schoolInfo"));
			}
		}
		return fail("没有这个城市");
	}

	public JSONObject get_banner(Map<String, String> p) throws JSONException {
		return ok().put("list", seed.getJSONArray("banners"));
	}

	/** the eight categories, each sub-category with the user's reminder state */
	public JSONObject app_aclass(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		JSONArray reminds = user == null ? new JSONArray() : user.optJSONArray("reminds");
		JSONArray classes = new JSONArray(seed.getJSONArray("classes").toString());
		for (int i = 0; i < classes.length(); i++) {
			JSONArray small = classes.getJSONObject(i).getJSONArray("smallInfo");
			for (int j = 0; j < small.length(); j++) {
				String id = small.getJSONObject(j).getString("small_title_id");
				small.getJSONObject(j).put("class_remind", reminds != null && reminds.toString().contains("\"" + id + "\"") ? "1" : "0");
			}
			classes.getJSONObject(i).remove("notices");
		}
		return ok().put("list", classes);
	}

	/** the errands of a school that are paid for, newest first, as they were at time */
	public JSONObject app_order_getall(Map<String, String> p) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		long time = p.containsKey("time") ? parse(p.get("time"), 0) : now();
		for (JSONObject order : orders) {
			if (order.getString("school_id").equals(p.get("school_id")) && !order.getString("bill_status").equals("0")
					&& order.getLong("release_time") <= time) {
				list.add(orderView(order, user(p)));
			}
		}
		return page(newestFirst(list), p);
	}

	public JSONObject send_token(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		devTokens.put(user.getString("account_id"), p.get("dev_token"));
		return ok();
	}

	/** the newest version of the app */
	public JSONObject app_version(Map<String, String> p) throws JSONException {
		JSONObject version = seed.getJSONObject("version");
		return ok().put("version_code", version.getInt("version_code")).put("url", version.getString("url"))
				.put("content", version.getString("content"));
	}

	public JSONObject app_insertReportInfo(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		reports.add(new JSONObject().put("account_id", user.getString("account_id")).put("bill_id", p.get("bill_id"))
				.put("type", p.get("type")).put("content", p.get("content")));
		return ok();
	}

	/** the text of an invitation to the app */
	public JSONObject app_findInviteMessage(Map<String, String> p) throws JSONException {
		return ok().put("info", seed.getJSONObject("invite"));
	}

	/** sends an SMS code: type 10 to a new number (register), 20 to a registered one (find password) */
	public JSONObject app_sendmobile(Map<String, String> p) throws JSONException {
		String mobile = p.get("mobile");
		boolean registered = byPhone(mobile) != null;
		if ("10".equals(p.get("type")) && registered) {
			return fail("该手机号已注册");
		}
		if ("20".equals(p.get("type")) && !registered) {
			return fail("该手机号未注册");
		}
		smsCodes.put(mobile, String.format("%06d", new java.util.Random().nextInt(1000000)));
		return ok();
	}

	public JSONObject app_check_verify(Map<String, String> p) throws JSONException {
		String error = checkCode(p.get("phone"), p.get("mobile_verify"));
		return error == null ? ok() : fail(error);
	}

	/** a new account, with its chat account (the phone number and the same password) */
	public JSONObject app_register(Map<String, String> p) throws JSONException {
		String mobile = p.get("username");
		if (byPhone(mobile) != null) {
			return fail("该手机号已注册");
		}
		String id = String.valueOf(++lastId);
		JSONObject account = new JSONObject().put("account_id", id).put("account_name", mobile)
				.put("password", p.get("password")).put("nick_name", p.get("name")).put("gender", p.get("sex"))
				.put("url", fileUrl(keep(Base64.getMimeDecoder().decode(p.get("head"))))).put("type", "0")
				.put("money", "0").put("finish_number", "0").put("quit_number", "0").put("good_rate", "100");
		setSchool(account, p.get("school_id"), p.get("depart_id"));
		accounts.put(id, account);
		EMChatManager.getInstance().createAccountOnServer(mobile, p.get("password"));
		return ok();
	}

	public JSONObject app_login(Map<String, String> p) throws JSONException {
		JSONObject account = byPhone(p.get("username"));
		if (account == null || !account.getString("password").equals(p.get("password"))) {
			return fail("用户名或密码错误");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, account.getString("account_id"));
		return ok().put("token", token).put("info", info(account));
	}

	public JSONObject app_logout(Map<String, String> p) throws JSONException {
		tokens.remove(p.get("token"));
		return ok();
	}

	/** a new password for a phone number with the code sent to it; the chat password follows */
	public JSONObject app_findpw(Map<String, String> p) throws JSONException {
		JSONObject account = byPhone(p.get("mobile"));
		String error = account == null ? "该手机号未注册" : checkCode(p.get("mobile"), p.get("mobile_verify"));
		if (error != null) {
			return fail(error);
		}
		smsCodes.remove(p.get("mobile"));
		setPassword(account, p.get("password"));
		return ok();
	}

	void setPassword(JSONObject account, String password) throws JSONException {
		account.put("password", password);
		EMChatManager.getInstance().changePasswordOnServer(account.getString("account_name"), password);
	}

	public JSONObject app_modifypw(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		if (!user.getString("password").equals(p.get("password_old"))) {
			return fail("原密码错误");
		}
		setPassword(user, p.get("password_new"));
		return ok();
	}

	public JSONObject app_getdepart(Map<String, String> p) throws JSONException {
		JSONArray departs = seed.getJSONObject("departs").optJSONArray(p.get("school_id"));
		return ok().put("list", departs == null ? new JSONArray() : departs);
	}

	/** a new head image: a file (multipart) or base64 text in the field head */
	public JSONObject app_uphead(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		String head = p.get("head");
		String url = fileUrl(files.containsKey(head) ? head : keep(Base64.getMimeDecoder().decode(head)));
		user.put("url", url);
		return ok().put("url", url);
	}

	/** changes only the fields sent: name, sex, or school and department */
	public JSONObject app_complete_info(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		if (p.containsKey("name")) {
			user.put("nick_name", p.get("name"));
		}
		if (p.containsKey("sex")) {
			user.put("gender", p.get("sex"));
		}
		if (p.containsKey("school_id")) {
			setSchool(user, p.get("school_id"), p.get("depart_id"));
		}
		return ok();
	}

	public JSONObject app_upRealImage(Map<String, String> p) throws JSONException {
		if (user(p) == null) {
			return fail("账号未登录");
		}
		return ok().put("image_id", keep(Base64.getMimeDecoder().decode(p.get("image"))));
	}

	/** a real-name request: the account waits for review (type 2) */
	public JSONObject app_authRealName(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		if (!files.containsKey(p.get("s_cardId")) || !files.containsKey(p.get("v_cardId"))) {
			return fail("请上传证件照片");
		}
		realNames.put(user.getString("account_id"), new JSONObject(p));
		user.put("type", "2");
		return ok();
	}

	JSONObject order(String billId) throws JSONException {
		for (JSONObject order : orders) {
			if (order.getString("bill_id").equals(billId)) {
				return order;
			}
		}
		return null;
	}

	/** an open errand past its end time has expired */
	void expire() throws JSONException {
		for (JSONObject order : orders) {
			if (order.getString("bill_status").equals("1") && order.getLong("require_time") < now()) {
				order.put("bill_status", "11");
			}
		}
	}

	static boolean has(JSONArray ids, String id) throws JSONException {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.getString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	static JSONArray without(JSONArray ids, String id) throws JSONException {
		JSONArray rest = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (!ids.getString(i).equals(id)) {
				rest.put(ids.getString(i));
			}
		}
		return rest;
	}

	void addMoney(JSONObject account, double amount, String type, String decrip) throws JSONException {
		account.put("money", String.valueOf(Double.parseDouble(account.getString("money")) + amount));
		List<JSONObject> list = records.get(account.getString("account_id"));
		if (list == null) {
			list = new ArrayList<JSONObject>();
			records.put(account.getString("account_id"), list);
		}
		list.add(0, new JSONObject().put("type", type).put("time", String.valueOf(now()))
				.put("money", String.valueOf(Math.abs(amount))).put("decrip", decrip));
	}

	/** the errand with bill_id or order_id that the token's user may act on as publisher or grabber */
	JSONObject ownOrder(Map<String, String> p, String role) throws JSONException {
		JSONObject user = user(p);
		JSONObject order = order(p.containsKey("order_id") ? p.get("order_id") : p.get("bill_id"));
		return user == null || order == null || !user.getString("account_id").equals(order.optString(role)) ? null : order;
	}

	JSONObject like(Map<String, String> p, JSONObject order) throws JSONException {
		String id = user(p).getString("account_id");
		JSONArray goods = without(order.optJSONArray("goods"), id);
		if ("0".equals(p.get("type"))) {
			goods.put(id);
		}
		order.put("goods", goods);
		return ok();
	}

	public JSONObject app_praiseBill(Map<String, String> p) throws JSONException {
		JSONObject order = order(p.get("bill_id"));
		if (user(p) == null) {
			return fail("账号未登录");
		}
		return order == null ? fail("没有这个活") : like(p, order);
	}

	/** grabs an open errand: not one's own, and only once */
	public JSONObject app_order_accept(Map<String, String> p) throws JSONException {
		expire();
		JSONObject user = user(p);
		JSONObject order = order(p.get("order_id"));
		if (user == null) {
			return fail("账号未登录");
		}
		if (order == null || !order.getString("bill_status").equals("1")) {
			return fail("该活已被抢或已结束");
		}
		if (order.getString("publisher_id").equals(user.getString("account_id"))) {
			return fail("不能抢自己发布的活");
		}
		order.put("bill_status", "2").put("accepter_id", user.getString("account_id"))
				.put("order_accepttime", String.valueOf(now()));
		return ok();
	}

	/** the errands of a category (and sub-category, if any) in the user's school */
	public JSONObject app_order_getbyclass(Map<String, String> p) throws JSONException {
		expire();
		JSONObject user = user(p);
		List<JSONObject> list = new ArrayList<JSONObject>();
		String small = p.get("s_classId");
		for (JSONObject order : orders) {
			if (order.getString("class_id").equals(p.get("f_classId")) && !order.getString("bill_status").equals("0")
					&& (small == null || small.isEmpty() || order.getString("sclass_id").equals(small))
					&& (user == null || order.getString("school_id").equals(user.getString("school_id")))) {
				list.add(orderView(order, user));
			}
		}
		return page(newestFirst(list), p);
	}

	public JSONObject app_sclass(Map<String, String> p) throws JSONException {
		return ok().put("list", category(p.get("fclass_id")).optJSONArray("notices"));
	}

	/** type 0 sets a reminder for a sub-category, 1 takes it away */
	public JSONObject app_small_remind(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		JSONArray reminds = without(user.optJSONArray("reminds"), p.get("small_id"));
		if ("0".equals(p.get("type"))) {
			reminds.put(p.get("small_id"));
		}
		user.put("reminds", reminds);
		return ok();
	}

	public JSONObject app_order_uploadimage(Map<String, String> p) throws JSONException {
		return app_upRealImage(p);
	}

	/** a new errand: open at once when free, else unpaid (type 1) until it is paid */
	public JSONObject app_order_release(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账户未登录");
		}
		String classId = "";
		JSONArray classes = seed.getJSONArray("classes");
		for (int i = 0; i < classes.length(); i++) {
			if (classes.getJSONObject(i).getJSONArray("smallInfo").toString().contains("\"" + p.get("sclass_id") + "\"")) {
				classId = classes.getJSONObject(i).getString("class_id");
			}
		}
		boolean free = Double.parseDouble(p.get("order_account")) == 0;
		JSONArray images = new JSONArray();
		for (String image : p.get("order_images").split(",")) {
			if (!image.isEmpty()) {
				images.put(new JSONObject().put("img_url", fileUrl(image)));
			}
		}
		String id = String.valueOf(orders.size() + 1);
		orders.add(new JSONObject().put("bill_id", id).put("bill_number", "BRW" + now() + id)
				.put("publisher_id", user.getString("account_id")).put("school_id", p.get("school_id"))
				.put("class_id", classId).put("sclass_id", p.get("sclass_id")).put("bill_title", p.get("order_title"))
				.put("bill_content", p.get("order_content")).put("money", p.get("order_account"))
				.put("is_invisible", p.get("order_anony")).put("bill_images", images)
				.put("release_time", String.valueOf(now())).put("require_time", p.get("order_endtime"))
				.put("bill_status", free ? "1" : "0"));
		return ok().put("billId", id).put("type", free ? "0" : "1");
	}

	/** pays an errand from the balance, with the account's password */
	public JSONObject app_releaseBillMoney(Map<String, String> p) throws JSONException {
		JSONObject order = ownOrder(p, "publisher_id");
		if (order == null || !order.getString("bill_status").equals("0")) {
			return fail("没有待支付的活");
		}
		JSONObject user = user(p);
		if (!user.getString("password").equals(p.get("password"))) {
			return fail("支付密码错误");
		}
		double money = Double.parseDouble(order.getString("money"));
		if (Double.parseDouble(user.getString("money")) < money) {
			return fail("余额不足");
		}
		addMoney(user, -money, "2", "支付:" + order.getString("bill_title"));
		order.put("bill_status", "1");
		return ok();
	}

	/** what paying an errand needs: an order for the Alipay SDK (type 0) or a web page (type 1) */
	public JSONObject app_chosePayType(Map<String, String> p) throws JSONException {
		JSONObject order = ownOrder(p, "publisher_id");
		if (order == null || !order.getString("bill_status").equals("0")) {
			return fail("没有待支付的活");
		}
		String payInfo = "0".equals(p.get("type")) ? "bill_id=" + order.getString("bill_id") + "&total_fee=" + order.getString("money")
				: "http://app.example:8080/pay/" + order.getString("bill_id");
		return ok().put("payInfo", payInfo);
	}

	/** the web page that pays an errand: it takes no payment itself */
	public String payPage(String billId) throws JSONException {
		JSONObject order = order(billId);
		String state = order.getString("bill_status").equals("0") ? "待支付" : "已支付";
		return "<html><head><title>网页支付</title></head><body><h3>" + order.getString("bill_title") + "</h3><p>¥"
				+ order.getString("money") + " " + state + "</p></body></html>";
	}

	/** a web payment made: only a test's own call marks an errand paid */
	public void markPaid(String billId) throws JSONException {
		order(billId).put("bill_status", "1");
	}

	/** an errand with its images, likes and comments */
	public JSONObject app_billinfo(Map<String, String> p) throws JSONException {
		expire();
		JSONObject order = order(p.get("bill_id"));
		if (order == null) {
			return fail("没有这个活");
		}
		JSONObject info = orderView(order, user(p));
		JSONArray goods = new JSONArray();
		JSONArray ids = order.optJSONArray("goods");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject account = accounts.get(ids.getString(i));
			goods.put(new JSONObject().put("good_account", account.getString("account_id"))
					.put("good_name", account.getString("nick_name")).put("good_head", account.getString("url")));
		}
		JSONArray evalutes = order.optJSONArray("evalutes");
		return ok().put("info", info.put("good_list", goods).put("evalute_list", evalutes == null ? new JSONArray() : evalutes)
				.put("publisher_id", order.getString("publisher_id")));
	}

	/** a comment on an errand, or a reply to the comment reply_id */
	public JSONObject app_shitBill(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		JSONObject order = order(p.get("bill_id"));
		if (user == null || order == null) {
			return fail(user == null ? "账号未登录" : "没有这个活");
		}
		JSONArray evalutes = order.optJSONArray("evalutes");
		if (evalutes == null) {
			evalutes = new JSONArray();
			order.put("evalutes", evalutes);
		}
		String id = String.valueOf(++lastId);
		JSONObject reply = new JSONObject().put("id", id).put("evalute_account", user.getString("account_id"))
				.put("evalute_name", user.getString("nick_name")).put("reply_content", p.get("content"));
		JSONObject target = accounts.get(p.get("account_id"));
		if (target != null) {
			reply.put("reply_account", target.getString("nick_name")).put("reply_id", p.get("reply_id"));
		}
		evalutes.put(reply);
		return ok().put("reply_id", id);
	}

	/** the publisher cancels an unpaid errand */
	public JSONObject app_pubCancle(Map<String, String> p) throws JSONException {
		JSONObject order = ownOrder(p, "publisher_id");
		if (order == null || !order.getString("bill_status").equals("0")) {
			return fail("该活不能取消");
		}
		order.put("bill_status", "8");
		return ok();
	}

	/** the publisher asks for the money of a paid, unfinished errand back */
	public JSONObject app_applyRefund(Map<String, String> p) throws JSONException {
		JSONObject order = ownOrder(p, "publisher_id");
		String status = order == null ? "" : order.getString("bill_status");
		if (!status.equals("1") && !status.equals("2") && !status.equals("3")) {
			return fail("该活不能退款");
		}
		order.put("bill_status", "10");
		return ok();
	}

	List<JSONObject> mine(JSONObject user, String role, boolean completedOnly) throws JSONException {
		expire();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject order : orders) {
			int status = Integer.parseInt(order.getString("bill_status"));
			if (user.getString("account_id").equals(order.optString(role)) && (!completedOnly || status >= 4 && status <= 7)) {
				JSONObject view = orderView(order, user);
				JSONObject accepter = accounts.get(order.optString("accepter_id"));
				if (accepter != null) {
					view.put("accepter_name", accepter.getString("nick_name")).put("accepter_head", accepter.getString("url"))
							.put("accepter_phone", accepter.getString("account_name")).put("accepter_sex", accepter.getString("gender"))
							.put("accepter_praise", accepter.getString("good_rate"));
				}
				list.add(view);
			}
		}
		return newestFirst(list);
	}

	public JSONObject app_order_myorder(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		return user == null ? fail("账号未登录") : page(mine(user, "publisher_id", false), p);
	}

	/** the errands the user grabbed; type 1: the completed ones */
	public JSONObject app_order_myaccept(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		return user == null ? fail("账号未登录") : page(mine(user, "accepter_id", "1".equals(p.get("type"))), p);
	}

	/** the grabber has done the errand */
	public JSONObject app_acceptOk(Map<String, String> p) throws JSONException {
		JSONObject order = ownOrder(p, "accepter_id");
		if (order == null || !order.getString("bill_status").equals("2")) {
			return fail("该活不能提交完成");
		}
		order.put("bill_status", "3");
		return ok();
	}

	/** the grabber gives the errand up */
	public JSONObject app_accCancle(Map<String, String> p) throws JSONException {
		JSONObject order = ownOrder(p, "accepter_id");
		if (order == null || !order.getString("bill_status").equals("2")) {
			return fail("该活不能取消");
		}
		JSONObject user = user(p);
		user.put("quit_number", String.valueOf(Integer.parseInt(user.getString("quit_number")) + 1));
		order.put("bill_status", "9");
		return ok();
	}

	/** the publisher confirms the errand done, with the password: its money goes to the grabber */
	public JSONObject app_releaseOk(Map<String, String> p) throws JSONException {
		JSONObject order = ownOrder(p, "publisher_id");
		if (order == null || !order.getString("bill_status").equals("3")) {
			return fail("该活还不能确认");
		}
		if (!user(p).getString("password").equals(p.get("password"))) {
			return fail("密码错误");
		}
		JSONObject accepter = accounts.get(order.getString("accepter_id"));
		addMoney(accepter, Double.parseDouble(order.getString("money")), "1", "收入:" + order.getString("bill_title"));
		accepter.put("finish_number", String.valueOf(Integer.parseInt(accepter.getString("finish_number")) + 1));
		order.put("bill_status", "4");
		return ok();
	}

	/** a rating of the other side: 4 -> 5 (publisher) or 6 (grabber), then 7 when both have rated */
	JSONObject evaluate(Map<String, String> p, String role, String other, String alone, String waitsFor) throws JSONException {
		JSONObject order = ownOrder(p, role);
		String status = order == null ? "" : order.getString("bill_status");
		if (!status.equals("4") && !status.equals(waitsFor)) {
			return fail("该活不能评价");
		}
		order.put("bill_status", status.equals("4") ? alone : "7");
		JSONObject rated = accounts.get(order.getString(other));
		List<JSONObject> list = ratings.get(rated.getString("account_id"));
		if (list == null) {
			list = new ArrayList<JSONObject>();
			ratings.put(rated.getString("account_id"), list);
		}
		list.add(0, new JSONObject().put("evaluate_time", String.valueOf(now())).put("evaluate_score", p.get("star_count"))
				.put("evaluate_content", p.get("comment")).put("nick_name", user(p).getString("nick_name")));
		double sum = 0;
		for (JSONObject rating : list) {
			sum += Double.parseDouble(rating.getString("evaluate_score"));
		}
		rated.put("good_rate", String.valueOf(Math.round(sum / list.size() * 20)));
		return ok();
	}

	public JSONObject app_pubEvaluate(Map<String, String> p) throws JSONException {
		return evaluate(p, "publisher_id", "accepter_id", "5", "6");
	}

	public JSONObject app_acceptEvaluate(Map<String, String> p) throws JSONException {
		return evaluate(p, "accepter_id", "publisher_id", "6", "5");
	}

	/** the accounts by the money they earned (of one category, if type is a class_id), with the user's rank */
	public JSONObject app_moneyOrder(Map<String, String> p) throws JSONException {
		final Map<String, Double> earned = new HashMap<String, Double>();
		for (JSONObject account : accounts.values()) {
			earned.put(account.getString("account_id"), 0.0);
		}
		for (JSONObject order : orders) {
			int status = Integer.parseInt(order.getString("bill_status"));
			String type = p.get("type");
			if (status >= 4 && status <= 7 && (type == null || type.isEmpty() || type.equals(order.getString("class_id")))) {
				String id = order.getString("accepter_id");
				earned.put(id, earned.get(id) + Double.parseDouble(order.getString("money")));
			}
		}
		List<String> ids = new ArrayList<String>(earned.keySet());
		java.util.Collections.sort(ids, new java.util.Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return earned.get(b).compareTo(earned.get(a));
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject myRank = new JSONObject();
		JSONObject user = user(p);
		for (int i = 0; i < ids.size(); i++) {
			JSONObject account = accounts.get(ids.get(i));
			JSONObject rank = new JSONObject().put("account_id", ids.get(i)).put("number", String.valueOf(i + 1))
					.put("nick_name", account.getString("nick_name")).put("url", account.getString("url"))
					.put("money", String.valueOf(earned.get(ids.get(i))));
			list.add(rank);
			if (user != null && user.getString("account_id").equals(ids.get(i))) {
				myRank = rank;
			}
		}
		return page(list, p).put("myRank", myRank);
	}

	public JSONObject app_getRemindTime(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		return ok().put("info", new JSONObject().put("send_begin_time", user.optString("send_begin_time", "08:00"))
				.put("send_end_time", user.optString("send_end_time", "22:00")));
	}

	/** reminders added and taken away (comma-joined sub-category ids), and the hours they come in */
	public JSONObject app_notice_set(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		JSONArray reminds = user.optJSONArray("reminds");
		for (String id : p.get("deletesclassId").split(",")) {
			reminds = without(reminds, id);
		}
		for (String id : p.get("addsclassId").split(",")) {
			if (!id.isEmpty() && !has(reminds, id)) {
				reminds.put(id);
			}
		}
		user.put("reminds", reminds).put("send_begin_time", p.get("sendBeginTime")).put("send_end_time", p.get("sendEndTime"))
				.put("is_close", p.get("isClose"));
		return ok();
	}

	public JSONObject app_findAccountId(Map<String, String> p) throws JSONException {
		JSONObject account = byPhone(p.get("phone_id"));
		return account == null ? fail("没有这个用户") : ok().put("account_id", account.getString("account_id"));
	}

	boolean friends(String a, String b) throws JSONException {
		return has(accounts.get(a).optJSONArray("friends"), b);
	}

	static JSONObject friend(JSONObject account) throws JSONException {
		return new JSONObject().put("account_id", account.getString("account_id")).put("nick_name", account.getString("nick_name"))
				.put("url", account.getString("url"));
	}

	/** the user's friends, and how many invitations wait for an answer */
	public JSONObject app_findMyFriendList(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		JSONArray list = new JSONArray();
		JSONArray ids = user.optJSONArray("friends");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			list.put(friend(accounts.get(ids.getString(i))));
		}
		return ok().put("list", list).put("invite_number", String.valueOf(invitesTo(user).length()));
	}

	JSONArray invitesTo(JSONObject user) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject invite : invites) {
			if (invite.getString("to").equals(user.getString("account_id")) && !invite.optBoolean("accepted")) {
				list.put(friend(accounts.get(invite.getString("from"))).put("id", invite.getString("id"))
						.put("apply_content", invite.getString("apply_content")));
			}
		}
		return list;
	}

	public JSONObject app_findInviteFriendList(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		return user == null ? fail("账号未登录") : ok().put("list", invitesTo(user));
	}

	JSONObject invite(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		for (JSONObject invite : invites) {
			if (user != null && invite.getString("id").equals(p.get("id")) && invite.getString("to").equals(user.getString("account_id"))) {
				return invite;
			}
		}
		return null;
	}

	/** accepting an invitation makes both users friends, once */
	public JSONObject app_acceptInvite(Map<String, String> p) throws JSONException {
		JSONObject invite = invite(p);
		if (invite == null || invite.optBoolean("accepted")) {
			return fail("没有这个好友请求");
		}
		invite.put("accepted", true);
		for (String[] pair : new String[][] { { invite.getString("from"), invite.getString("to") },
				{ invite.getString("to"), invite.getString("from") } }) {
			JSONObject account = accounts.get(pair[0]);
			if (!has(account.optJSONArray("friends"), pair[1])) {
				account.put("friends", without(account.optJSONArray("friends"), pair[1]).put(pair[1]));
			}
		}
		return ok();
	}

	public JSONObject app_deleteInviteInfo(Map<String, String> p) throws JSONException {
		JSONObject invite = invite(p);
		if (invite == null) {
			return fail("没有这个好友请求");
		}
		invites.remove(invite);
		return ok();
	}

	/** the other users whose nickname holds the text */
	public JSONObject app_searchFriendList(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject account : accounts.values()) {
			if (account.getString("nick_name").contains(p.get("nick_name")) && account != user) {
				list.add(friend(account));
			}
		}
		return page(list, p);
	}

	public JSONObject app_inviteFriend(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		String to = p.get("account_id");
		if (!accounts.containsKey(to) || to.equals(user.getString("account_id")) || friends(to, user.getString("account_id"))) {
			return fail("不能添加这个好友");
		}
		invites.add(new JSONObject().put("id", String.valueOf(++lastId)).put("from", user.getString("account_id")).put("to", to)
				.put("apply_content", p.get("content")));
		return ok();
	}

	/** another user's profile, with whether they are the user's friend and their errand counts */
	public JSONObject app_accountInfoById(Map<String, String> p) throws JSONException {
		JSONObject account = accounts.get(p.get("account_id"));
		if (account == null) {
			return fail("没有这个用户");
		}
		JSONObject user = user(p);
		int released = 0, got = 0;
		for (JSONObject order : orders) {
			released += order.getString("publisher_id").equals(account.getString("account_id")) ? 1 : 0;
			got += account.getString("account_id").equals(order.optString("accepter_id")) ? 1 : 0;
		}
		return ok().put("info", info(account).put("is_friend", user != null && friends(user.getString("account_id"),
				account.getString("account_id")) ? "1" : "0").put("release_number", String.valueOf(released))
				.put("get_nunmber", String.valueOf(got)));
	}

	List<JSONObject> his(Map<String, String> p, String role) throws JSONException {
		expire();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject order : orders) {
			if (p.get("account_id").equals(order.optString(role)) && !order.getString("bill_status").equals("0")) {
				list.add(orderView(order, user(p)));
			}
		}
		return newestFirst(list);
	}

	public JSONObject app_findBillHimReleaseList(Map<String, String> p) throws JSONException {
		return page(his(p, "publisher_id"), p);
	}

	public JSONObject app_findBillHimAcceptList(Map<String, String> p) throws JSONException {
		return page(his(p, "accepter_id"), p);
	}

	public JSONObject app_evaluteInfoList(Map<String, String> p) throws JSONException {
		List<JSONObject> list = ratings.get(p.get("account_id"));
		return page(list == null ? new ArrayList<JSONObject>() : list, p);
	}

	/** the balance, and all that came in and went out */
	public JSONObject app_findAccountMoney(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		double in = 0, out = 0;
		List<JSONObject> list = records.get(user.getString("account_id"));
		for (int i = 0; list != null && i < list.size(); i++) {
			double money = Double.parseDouble(list.get(i).getString("money"));
			in += list.get(i).getString("type").equals("1") ? money : 0;
			out += list.get(i).getString("type").equals("1") ? 0 : money;
		}
		return ok().put("info", new JSONObject().put("money", user.getString("money")).put("all_get_money", String.valueOf(in))
				.put("all_cost_money", String.valueOf(out)));
	}

	public JSONObject app_findAccountOperateMoneyList(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		List<JSONObject> list = records.get(user.getString("account_id"));
		return page(list == null ? new ArrayList<JSONObject>() : list, p);
	}

	public JSONObject app_getCardList(Map<String, String> p) throws JSONException {
		return ok().put("list", seed.getJSONArray("banks"));
	}

	public JSONObject app_addCard(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		String bankName = null;
		JSONArray banks = seed.getJSONArray("banks");
		for (int i = 0; i < banks.length(); i++) {
			if (banks.getJSONObject(i).getString("id").equals(p.get("bank_id"))) {
				bankName = banks.getJSONObject(i).getString("name");
			}
		}
		if (bankName == null || p.get("card_number") == null || p.get("card_number").isEmpty()) {
			return fail("请填写银行卡信息");
		}
		cards.add(new JSONObject().put("id", String.valueOf(++lastId)).put("account_id", user.getString("account_id"))
				.put("bankName", bankName).put("cardNumber", p.get("card_number")).put("name", p.get("name")));
		return ok();
	}

	public JSONObject app_getMyCardList(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		JSONArray list = new JSONArray();
		for (JSONObject card : cards) {
			if (card.getString("account_id").equals(user.getString("account_id"))) {
				list.put(card);
			}
		}
		return ok().put("list", list);
	}

	/** a withdrawal to one of the user's cards: no more than the balance, with the password */
	public JSONObject app_applyCash(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		boolean ownCard = false;
		for (JSONObject card : cards) {
			ownCard |= card.getString("id").equals(p.get("cardId")) && card.getString("account_id").equals(user.getString("account_id"));
		}
		double money;
		try {
			money = Double.parseDouble(p.get("money"));
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (!ownCard) {
			return fail("请选择提现的银行卡");
		}
		if (!user.getString("password").equals(p.get("password"))) {
			return fail("支付密码错误");
		}
		if (money <= 0 || money > Double.parseDouble(user.getString("money"))) {
			return fail("提现金额超出余额");
		}
		addMoney(user, -money, "3", "提现");
		return ok();
	}

	public JSONObject app_feedBack(Map<String, String> p) throws JSONException {
		JSONObject user = user(p);
		if (user == null) {
			return fail("账号未登录");
		}
		feedbacks.add(new JSONObject().put("account_id", user.getString("account_id")).put("content", p.get("content")));
		return ok();
	}
}
