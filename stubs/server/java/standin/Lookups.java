/*
 * Stand-in for the app's servers: the lookups. Online word detail, word feedback, the word under
 * a point of a page image, whether a book supports that lookup, the shielded presses, book search
 * by an uploaded cover or page photo, and the daily book-info list. Answers are computed from
 * data/words.json, page_words.json, press_shield.json, search.json and the built book packages.
 */
package standin;

import static standin.StandIn.GSON;
import static standin.StandIn.data;
import static standin.StandIn.obj;
import static standin.StandIn.objects;
import static standin.StandIn.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.StandIn.Answer;
import standin.StandIn.Req;

final class Lookups {

	private Lookups() {
	}

	/** GET api.example/api/word/get.do?word&time&sign: {status, data{word, evo, avo, sampleExt, ext}}, ext as a string. */
	static Answer word(Req req) {
		if (!req.has("word", "time", "sign")) {
			return status(400, "word, time and sign are required", null);
		}
		for (JsonObject entry : objects("words.json", null)) {
			if (entry.get("word").getAsString().equalsIgnoreCase(req.p("word").trim())) {
				JsonObject word = entry.deepCopy();
				word.addProperty("ext", GSON.toJson(entry.get("ext")));
				return status(200, "ok", word);
			}
		}
		return status(404, "no such word", null);
	}

	/** api.example/api/feedback/add.do: accepted when it names a word. */
	static Answer feedback(Req req) {
		return req.has("word") ? status(200, "thanks", null) : status(400, "word is required", null);
	}

	/** GET api.learning.example/api/pageWord/get.do?imgName&x&y: the words whose rectangle holds the point. */
	static Answer pageWord(Req req) {
		Integer x = req.num("x");
		Integer y = req.num("y");
		if (!req.has("imgName") || x == null || y == null) {
			return status(400, "imgName, x and y are required", null);
		}
		JsonArray list = new JsonArray();
		for (JsonObject page : objects("page_words.json", null)) {
			if (page.get("imgName").getAsString().equals(req.p("imgName"))) {
				for (JsonElement e : page.getAsJsonArray("words")) {
					JsonObject w = e.getAsJsonObject();
					if (x >= w.get("l").getAsInt() && x <= w.get("r").getAsInt() && y >= w.get("t").getAsInt() && y <= w.get("b").getAsInt()) {
						list.add(obj("word", w.get("word"), "detail", w.get("detail"), "evo", w.get("evo"), "avo", w.get("avo")));
					}
				}
			}
		}
		return status(200, "ok", obj("list", list));
	}

	/** GET books.example/api/book/pointWordStatus.do?bookId: st 1 when the page-word data covers the book. */
	static Answer bookSupport(Req req) {
		Integer bookId = req.num("bookId");
		if (bookId == null) {
			return status(400, "bookId is required", null);
		}
		for (JsonObject page : objects("page_words.json", null)) {
			if (page.get("bookId").getAsInt() == bookId) {
				return status(200, "ok", obj("st", 1));
			}
		}
		return status(200, "ok", obj("st", 0));
	}

	/** GET press.example/api/press/ignored.do?channel&platform: {ipIgnored[], channelIgnored[]} for the channel. */
	static Answer pressShield(Req req) {
		if (!req.has("channel", "platform")) {
			return status(400, "channel and platform are required", null);
		}
		JsonObject shield = data("press_shield.json").getAsJsonObject();
		JsonElement channel = shield.getAsJsonObject("channelIgnored").get(req.p("channel"));
		return status(200, "ok", obj("ipIgnored", shield.get("ipIgnored"), "channelIgnored", channel == null ? new JsonArray() : channel));
	}

	/** POST multipart reader.example/api/search/book.do (platform, primary, rid, img): {rid, list[]{bookId}}. */
	static Answer searchCover(Req req) {
		return search(req, false);
	}

	/** POST multipart reader.example/api/search/page.do (platform, bookId, rid, img): {rid, list[]{bookId, pageId}}. */
	static Answer searchPage(Req req) {
		return search(req, true);
	}

	/** No recognition: an entry of search.json matches when the photo's byte size lies in its range. */
	private static Answer search(Req req, boolean pages) {
		byte[] img = req.files.get("img");
		Integer rid = req.num("rid");
		Integer bookId = req.num("bookId");
		if (img == null || img.length == 0 || rid == null || !req.has("platform") || (pages && bookId == null)) {
			return status(400, "platform, rid, " + (pages ? "bookId, " : "") + "and an img part are required", null);
		}
		JsonArray list = new JsonArray();
		for (JsonObject entry : objects("search.json", pages ? "pages" : "covers")) {
			boolean sized = img.length >= entry.get("minBytes").getAsInt() && img.length <= entry.get("maxBytes").getAsInt();
			if (sized && (!pages || entry.get("bookId").getAsInt() == bookId)) {
				list.add(obj("bookId", entry.get("bookId"), "pageId", pages ? entry.get("pageId") : null));
			}
		}
		return status(200, "ok", obj("rid", rid, "list", list));
	}

	/** GET app-server.example/api/book/query.do?platform&primary: data[]{bookId, size, version, supportVersion} of the book packages. */
	static Answer bookInfo(Req req) throws Exception {
		if (!req.has("platform", "primary")) {
			return status(400, "platform and primary are required", null);
		}
		JsonArray books = new JsonArray();
		for (String name : Packages.names()) {
			Packages.Built book = name.startsWith("book") ? Packages.get(name) : null;
			if (book != null) {
				books.add(obj("bookId", book.bookId(), "size", book.size(), "version", book.version(), "supportVersion", book.version()));
			}
		}
		return status(200, "ok", books);
	}
}
