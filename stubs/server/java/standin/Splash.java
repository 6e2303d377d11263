/*
 * Stand-in for the app's servers: the splash ad. A plain service on data/splash.json: get.do
 * answers the first ad shown on the caller's channel ("*" = every channel) as {status, message,
 * data{id, type, url, image}}, dot.do records a display of a known ad ({status, message, data
 * true|false}). Malformed input gets status 400.
 */
package standin;

import static standin.StandIn.obj;
import static standin.StandIn.objects;
import static standin.StandIn.status;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import standin.StandIn.Answer;
import standin.StandIn.Req;

final class Splash {

	private Splash() {
	}

	/** GET http://splash.example/flash/get.do?appName&channel&platform. */
	static Answer get(Req req) {
		if (!req.has("appName", "channel", "platform")) {
			return status(400, "appName, channel and platform are required", null);
		}
		for (JsonObject ad : objects("splash.json", null)) {
			var channels = ad.getAsJsonArray("channels");
			if (channels.contains(new JsonPrimitive("*")) || channels.contains(new JsonPrimitive(req.p("channel")))) {
				return status(200, "ok", obj("id", ad.get("id"), "type", ad.get("type"), "url", ad.get("url"), "image", ad.get("image")));
			}
		}
		return status(200, "no splash for this channel", null);
	}

	/** GET http://splash.example/flash/dot.do?flashId&channel&platform. */
	static Answer dot(Req req) {
		Integer id = req.num("flashId");
		if (id == null || !req.has("channel", "platform")) {
			return status(400, "flashId, channel and platform are required", null);
		}
		boolean known = false;
		for (JsonObject ad : objects("splash.json", null)) {
			known |= ad.get("id").getAsInt() == id;
		}
		return status(200, "ok", known);
	}
}
