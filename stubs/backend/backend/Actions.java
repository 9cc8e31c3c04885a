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
			order.put("bill_id", String.valueOf(i + 1)).put("bill_status", "1")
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
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject order = orders.get(i);
			if (order.getString("school_id").equals(p.get("school_id")) && !order.getString("bill_status").equals("0")
					&& order.getLong("release_time") <= time) {
				list.add(orderView(order, user(p)));
			}
		}
		return page(list, p);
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
}
