/*
 * Stand-in for the app's servers: the shop SDK's services (com.youzan.sdk). A plain service on
 * data/shop.json. Register/log-in: POST https://wap.koudaitong.com/v2/buyer/kdtunion/index.json
 * answers {code, msg, data{youzan_user_id}} and session cookies, or {code 10500, msg} without a
 * user_id. Open API: https://open.youzan.example/api/entry (the gateway the SDK's UrlResolver
 * names), routed on the "method" parameter, answers {"response":{..}} or
 * {"error_response":{code, msg}} (40001 unknown method, 40002 missing parameter, 40003 not found).
 */
package standin;

import static standin.StandIn.json;
import static standin.StandIn.obj;
import static standin.StandIn.objects;
import static standin.StandIn.page;

import com.google.gson.JsonObject;
import standin.StandIn.Answer;
import standin.StandIn.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Shop {

	private Shop() {
	}

	/** The SDK's register: user_id (plus name, telephone, avatar, ...), signed. */
	static Answer register(Req req) {
		String userId = req.p("user_id");
		if (userId == null || userId.equals("null")) {
			return json(obj("code", 10500, "msg", "user_id is required"));
		}
		String youzanId = "yz" + Packages.md5(userId.getBytes(StandardCharsets.UTF_8)).substring(0, 12);
		return json(obj("code", 0, "msg", "ok", "data", obj("youzan_user_id", youzanId)))
				.header("Set-Cookie", "KDTSESSIONID=" + youzanId + "; Domain=.koudaitong.com; Path=/")
				.header("Set-Cookie", "nobody_sign=" + youzanId + "; Domain=.koudaitong.com; Path=/");
	}

	/** The open-API gateway. */
	static Answer entry(Req req) {
		String method = req.p("method") == null ? "" : req.p("method");
		switch (method) {
			case "kdt.item.get":
				return one(req, "items", "num_iid", "item");
			case "kdt.trade.get":
				return one(req, "trades", "tid", "trade");
			case "kdt.items.onsale.get":
			case "kdt.items.inventory.get":
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject item : objects("shop.json", "items")) {
					if (item.get("is_listing").getAsBoolean() == method.equals("kdt.items.onsale.get")) {
						items.add(item);
					}
				}
				return list(req, "items", items);
			case "kdt.itemcategories.tags.get":
				return json(obj("response", obj("tags", objects("shop.json", "tags"))));
			case "kdt.itemcategories.tags.getpage":
				return list(req, "tags", objects("shop.json", "tags"));
			default:
				return error(40001, "unknown method: " + method);
		}
	}

	/** The record of shop.json's list whose key equals the request's parameter of that name. */
	private static Answer one(Req req, String list, String key, String member) {
		if (!req.has(key)) {
			return error(40002, "missing parameter: " + key);
		}
		for (JsonObject record : objects("shop.json", list)) {
			if (record.get(key).getAsString().equals(req.p(key))) {
				return json(obj("response", obj(member, record)));
			}
		}
		return error(40003, "not found: " + key + "=" + req.p(key));
	}

	/** One page (page_no from 1, page_size 40 unless given) and total_results. */
	private static Answer list(Req req, String member, List<JsonObject> records) {
		return json(obj("response", obj(member, page(records, req.num("page_no", 1), req.num("page_size", 40)),
				"total_results", records.size())));
	}

	private static Answer error(int code, String msg) {
		return json(obj("error_response", obj("code", code, "msg", msg)));
	}
}
