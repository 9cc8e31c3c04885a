/*
 * Stand-in for the app's backend server (not the real one): the state it keeps and one method per
 * .action the app calls, named as the action. Each takes the request's form fields and returns the
 * "result" object of the reply. Reference data comes from seed.json beside this file.
 */
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
		return ok().put("info", user);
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
}
