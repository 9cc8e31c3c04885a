/*
 * Stand-in for the app's backend server (not the real one): the state it keeps and one method per
 * .action the app calls, named as the action. Each takes the request's form fields and returns the
 * "result" object of the reply. Reference data comes from seed.json beside this file.
 */
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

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

	public Actions() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()),
				StandardCharsets.UTF_8));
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
}
