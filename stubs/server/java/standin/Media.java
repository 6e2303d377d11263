/*
 * Stand-in for the app's servers: the files. Images, audio, video and web pages of the file hosts
 * (data/files.json "paths" maps a URL path to a file of data/media; other paths are looked up in
 * data/media as they are), voice files under their hashed names, the sibling apps' downloads and
 * the public-IP lookups.
 */
package standin;

import static standin.StandIn.bytes;
import static standin.StandIn.data;
import static standin.StandIn.media;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.StandIn.Answer;
import standin.StandIn.Req;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Media {

	private static Map<String, String> voiceNames;

	private Media() {
	}

	/** GET <file host>/<path>: the file the path names. */
	static Answer file(Req req) throws IOException {
		String name = fileName(req.path);
		byte[] content = media(name);
		return content == null ? null : bytes(req, type(name), content);
	}

	/** The size of the file a URL names, 0 when there is none. */
	static int size(String url) throws IOException {
		byte[] content = media(fileName(URI.create(url).getRawPath()));
		return content == null ? 0 : content.length;
	}

	private static String fileName(String path) {
		JsonElement mapped = data("files.json").getAsJsonObject().getAsJsonObject("paths").get(path);
		return mapped != null ? mapped.getAsString() : path.substring(1);
	}

	/**
	 * GET cdn.example, voice.example or voice-cdn.example /voice/<name>: the name is the MD5 (hex)
	 * of a key plus a salt, as the app builds it; files.json "voice" lists the keys (a word, or a
	 * word plus "evo"/"avo") with their files and the salts.
	 */
	static Answer voice(Req req) throws IOException {
		String file = voiceNames().get(req.path.substring("/voice/".length()).toLowerCase());
		byte[] content = file == null ? null : media(file);
		return content == null ? null : bytes(req, "audio/mpeg", content);
	}

	private static synchronized Map<String, String> voiceNames() {
		if (voiceNames == null) {
			JsonObject voice = data("files.json").getAsJsonObject().getAsJsonObject("voice");
			voiceNames = new HashMap<String, String>();
			for (Map.Entry<String, JsonElement> key : voice.getAsJsonObject("keys").entrySet()) {
				for (JsonElement salt : voice.getAsJsonArray("salts")) {
					String name = Packages.md5((key.getKey() + salt.getAsString()).getBytes(StandardCharsets.UTF_8));
					voiceNames.put(name, key.getValue().getAsString());
				}
			}
		}
		return voiceNames;
	}

	/** GET upgrade-one/upgrade-two.example/client/dispatch.do?app&resource&..: the sibling app's package (files.json "apps"). */
	static Answer app(Req req) throws IOException {
		JsonElement title = req.p("resource") == null ? null
				: data("files.json").getAsJsonObject().getAsJsonObject("apps").get(req.p("resource"));
		if (title == null) {
			return null;
		}
		byte[] apk = Packages.zip("assets/app.txt", title.getAsString().getBytes(StandardCharsets.UTF_8));
		return bytes(req, "application/vnd.android.package-archive", apk);
	}

	/** The public-IP lookup hosts: the caller's address as text. */
	static Answer ip(Req req) {
		return new Answer(200, "text/plain; charset=utf-8", req.remote.getBytes(StandardCharsets.UTF_8));
	}

	private static String type(String name) {
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (extension) {
			case "png":
				return "image/png";
			case "jpg":
				return "image/jpeg";
			case "mp3":
				return "audio/mpeg";
			case "mp4":
				return "video/mp4";
			case "html":
				return "text/html; charset=utf-8";
			default:
				return "application/octet-stream";
		}
	}
}
