/*
 * Stand-in for the app's servers: the package files. Each package (dictionary,
 * dictionary_synonym, dictionary_sentence, book_<resource>, picture_<n>) is an SQLite database built
 * at first request from data/schema/<kind>.sql (tables, user_version; the kind is book or picture
 * by the name's start, as the app tells them apart, else the name) and data/packages/<name>.sql
 * (rows), then zipped with one entry into a temp directory. The seeds may call encrypt(text) (the
 * cipher of the app's CipherUtils), media(file) (a file of data/media), media(file, fromMs, toMs) (the
 * frames of an MP3 of data/media that start from fromMs to before toMs, -1 for its end) and
 * anchors(l, t, r, b, flags, endTime, startTime, ...) (19-byte anchor records).
 */
package standin;

import static standin.StandIn.bytes;
import static standin.StandIn.json;
import static standin.StandIn.obj;

import standin.StandIn.Answer;
import standin.StandIn.Req;

import org.sqlite.Function;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Packages {

	/** Mirrors the app's CipherUtils: zero-padded UTF-8 text, AES/ECB/NoPadding, this 16-byte key. */
	private static final String CIPHER = "AES/ECB/NoPadding";
	private static final String CIPHER_KEY = "norrazoDictKey16";

	/** A built package: its zip, and what the resolve answer and the book-info list tell of it. */
	record Built(Path zip, int size, String md5, int version, int bookId) {
	}

	private static final Map<String, Built> BUILT = new HashMap<String, Built>();
	private static Path dir;

	private Packages() {
	}

	/*
	 * The package-resolve endpoint (the download library's DownloadPackageResolver calls it):
	 *   GET http://downloads.example/api/package/resolve.do?name=<resource>&version=<localVersion>
	 *       &supportVersion=<n>&appName=..
	 *   -> {"status":200,"data":{"name","url","size","md5","version"}}, md5 = lowercase hex MD5 of
	 *      the zip, url = http://downloads.example/package/<name>.zip. It always names the newest
	 *      build; comparing with the local version is the client's part.
	 *   Unknown name: HTTP 404 {"status":404,"message"}; no name: HTTP 400.
	 */
	static Answer resolve(Req req) throws Exception {
		String name = req.p("name");
		if (name == null) {
			return json(400, obj("status", 400, "message", "name is required"));
		}
		Built built = get(name);
		if (built == null) {
			return json(404, obj("status", 404, "message", "no such package: " + name));
		}
		return json(obj("status", 200, "data", obj("name", name, "url", "http://downloads.example/package/" + name + ".zip",
				"size", built.size(), "md5", built.md5(), "version", built.version())));
	}

	/** GET http://downloads.example/package/<name>.zip (Range: bytes=N- resumes). */
	static Answer download(Req req) throws Exception {
		String file = req.path.substring("/package/".length());
		Built built = file.endsWith(".zip") ? get(file.substring(0, file.length() - 4)) : null;
		return built == null ? null : bytes(req, "application/zip", Files.readAllBytes(built.zip()));
	}

	/** Every package name the data has a seed for. */
	static List<String> names() throws IOException {
		List<String> names = new ArrayList<String>();
		try (var seeds = Files.list(StandIn.dataDir().resolve("packages"))) {
			seeds.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".sql")).sorted()
					.forEach(n -> names.add(n.substring(0, n.length() - 4)));
		}
		return names;
	}

	/** The built package, building it on first use; null when the data has no seed for it. */
	static synchronized Built get(String name) throws Exception {
		Built built = BUILT.get(name);
		Path seed = StandIn.dataDir().resolve("packages").resolve(name + ".sql");
		if (built == null && name.matches("[A-Za-z0-9_]+") && Files.isRegularFile(seed)) {
			built = build(name, seed);
			BUILT.put(name, built);
		}
		return built;
	}

	private static Built build(String name, Path seed) throws Exception {
		if (dir == null) {
			dir = Files.createTempDirectory("standin-packages");
		}
		Path db = dir.resolve(name + ".db");
		Files.deleteIfExists(db);
		int version;
		int bookId = 0;
		try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db, new Properties());
				Statement s = c.createStatement()) {
			addFunctions(c);
			String kind = name.startsWith("book") ? "book" : name.startsWith("picture") ? "picture" : name;
			s.executeUpdate(Files.readString(StandIn.dataDir().resolve("schema").resolve(kind + ".sql")));
			s.executeUpdate(Files.readString(seed));
			try (ResultSet r = s.executeQuery("PRAGMA user_version")) {
				version = r.getInt(1);
			}
			if (name.startsWith("book")) {
				try (ResultSet r = s.executeQuery("SELECT book_id FROM catalog LIMIT 1")) {
					bookId = r.next() ? r.getInt(1) : 0;
				}
			}
		}
		Path zip = dir.resolve(name + ".zip");
		byte[] zipBytes = zip(name + ".db", Files.readAllBytes(db));
		Files.write(zip, zipBytes);
		return new Built(zip, zipBytes.length, md5(zipBytes), version, bookId);
	}

	private static void addFunctions(Connection c) throws SQLException {
		Function.create(c, "encrypt", new Function() {
			@Override
			protected void xFunc() throws SQLException {
				result(encrypt(value_text(0)));
			}
		});
		Function.create(c, "media", new Function() {
			@Override
			protected void xFunc() throws SQLException {
				try {
					byte[] data = StandIn.media(value_text(0));
					if (data == null) {
						throw new SQLException("no file data/media/" + value_text(0));
					}
					result(args() == 3 ? mp3Part(data, value_int(1), value_int(2)) : data);
				} catch (IOException e) {
					throw new SQLException(e);
				}
			}
		});
		Function.create(c, "anchors", new Function() {
			@Override
			protected void xFunc() throws SQLException {
				ByteBuffer records = ByteBuffer.allocate(args() / 7 * 19);
				for (int i = 0; i + 7 <= args(); i += 7) {
					for (int k = 0; k < 5; k++) {
						records.putShort((short) value_int(i + k));
					}
					records.putInt(value_int(i + 5)).putInt(value_int(i + 6)).put((byte) 0);
				}
				result(records.array());
			}
		});
	}

	/**
	 * The MPEG audio layer III frames of an MP3 whose start time lies from fromMs to before toMs
	 * (toMs -1: to the end), so that parts cut at the same times join into the whole file again.
	 */
	static byte[] mp3Part(byte[] mp3, int fromMs, int toMs) throws SQLException {
		int offset = 0;
		if (mp3.length > 10 && mp3[0] == 'I' && mp3[1] == 'D' && mp3[2] == '3') {
			offset = 10 + ((mp3[6] & 0x7f) << 21 | (mp3[7] & 0x7f) << 14 | (mp3[8] & 0x7f) << 7 | (mp3[9] & 0x7f));
		}
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		double startMs = 0;
		while (offset + 4 <= mp3.length) {
			int version = (mp3[offset + 1] >> 3) & 3;
			int bitrateIndex = (mp3[offset + 2] >> 4) & 15;
			int rateIndex = (mp3[offset + 2] >> 2) & 3;
			if ((mp3[offset] & 0xff) != 0xff || (mp3[offset + 1] & 0xe0) != 0xe0 || ((mp3[offset + 1] >> 1) & 3) != 1
					|| version == 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
				throw new SQLException("not a layer III frame at byte " + offset);
			}
			boolean mpeg1 = version == 3;
			int kbps = (mpeg1 ? MPEG1_KBPS : MPEG2_KBPS)[bitrateIndex - 1];
			int rate = new int[] {44100, 48000, 32000}[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
			int size = (mpeg1 ? 144 : 72) * kbps * 1000 / rate + ((mp3[offset + 2] >> 1) & 1);
			if (startMs >= fromMs && (toMs < 0 || startMs < toMs)) {
				part.write(mp3, offset, Math.min(size, mp3.length - offset));
			}
			startMs += (mpeg1 ? 1152 : 576) * 1000.0 / rate;
			offset += size;
		}
		return part.toByteArray();
	}

	private static final int[] MPEG1_KBPS = {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] MPEG2_KBPS = {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	/** The text's UTF-8 bytes, zero-padded to whole 16-byte blocks, encrypted as CipherUtils decrypts. */
	static byte[] encrypt(String text) throws SQLException {
		try {
			byte[] plain = text.getBytes(StandardCharsets.UTF_8);
			byte[] padded = new byte[(plain.length + 15) / 16 * 16];
			System.arraycopy(plain, 0, padded, 0, plain.length);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CIPHER_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return cipher.doFinal(padded);
		} catch (GeneralSecurityException e) {
			throw new SQLException(e);
		}
	}

	/** A zip holding one entry. */
	static byte[] zip(String entry, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(content);
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** Lowercase hex MD5. */
	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
