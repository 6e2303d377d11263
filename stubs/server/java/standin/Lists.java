/*
 * Stand-in for the app's servers: the picture-book and video lists, paged and filtered by grade
 * (grade 3 = the lower grades, 6 = the upper ones, none or -1 = all) from data/picture_books.json
 * and data/videos.json. Sizes are those of the built picture-book packages and of the video files.
 */
package standin;

import static standin.StandIn.gradeMatches;
import static standin.StandIn.obj;
import static standin.StandIn.objects;
import static standin.StandIn.page;
import static standin.StandIn.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.StandIn.Answer;
import standin.StandIn.Req;

import java.util.ArrayList;
import java.util.List;

final class Lists {

	private Lists() {
	}

	/** POST api.learning.example/api/pictureBook/list.do[?grade=3|6], pageNo, pageSize: data.list[]. */
	static Answer pictureBooks(Req req) throws Exception {
		List<JsonObject> books = new ArrayList<JsonObject>();
		for (JsonObject book : objects("picture_books.json", null)) {
			if (gradeMatches(book, req.num("grade"))) {
				Packages.Built built = Packages.get(book.get("resource").getAsString());
				JsonObject copy = book.deepCopy();
				copy.addProperty("size", built == null ? 0 : built.size());
				books.add(copy);
			}
		}
		return status(200, "ok", obj("list", page(books, req.num("pageNo", 1), req.num("pageSize", 12))));
	}

	/**
	 * GET api.example/api/primaryVideo/category.do?categorySize&videoSize&grade: data[] of
	 * categories {id, name, description, cover, videos[]}, at most categorySize of them with at
	 * most videoSize videos each.
	 */
	static Answer videoCategories(Req req) throws Exception {
		JsonArray categories = new JsonArray();
		for (JsonObject category : objects("videos.json", "categories")) {
			if (gradeMatches(category, req.num("grade")) && categories.size() < req.num("categorySize", Integer.MAX_VALUE)) {
				JsonObject copy = category.deepCopy();
				copy.add("videos", page(videosOf(category.get("id").getAsInt()), 1, req.num("videoSize", Integer.MAX_VALUE)));
				categories.add(copy);
			}
		}
		return status(200, "ok", categories);
	}

	/** POST api.example/api/primaryVideo/list.do[?grade=3|6], pageNo, pageSize: data.list[]. */
	static Answer videos(Req req) throws Exception {
		List<JsonObject> videos = new ArrayList<JsonObject>();
		for (JsonObject video : objects("videos.json", "videos")) {
			if (gradeMatches(video, req.num("grade"))) {
				videos.add(video(video));
			}
		}
		return status(200, "ok", obj("list", page(videos, req.num("pageNo", 1), req.num("pageSize", 10))));
	}

	/** GET api.example/api/primaryVideo/listByCategory.do?categoryId: data[] of the category's videos. */
	static Answer videosByCategory(Req req) throws Exception {
		Integer categoryId = req.num("categoryId");
		if (categoryId == null) {
			return status(400, "categoryId is required", null);
		}
		List<JsonObject> videos = videosOf(categoryId);
		return videos.isEmpty() ? status(404, "no such category", new JsonArray())
				: status(200, "ok", page(videos, 1, videos.size()));
	}

	private static List<JsonObject> videosOf(int categoryId) throws Exception {
		List<JsonObject> videos = new ArrayList<JsonObject>();
		for (JsonObject video : objects("videos.json", "videos")) {
			if (video.get("categoryId").getAsInt() == categoryId) {
				videos.add(video(video));
			}
		}
		return videos;
	}

	/** A video with its category's name and its file's size. */
	private static JsonObject video(JsonObject video) throws Exception {
		JsonObject copy = video.deepCopy();
		for (JsonObject category : objects("videos.json", "categories")) {
			if (category.get("id").equals(video.get("categoryId"))) {
				copy.add("category", category.get("name"));
			}
		}
		copy.addProperty("size", Media.size(video.get("uri").getAsString()));
		return copy;
	}
}
