/*
 * Stand-in for the app's servers: the proxy front. The JVM's http(s).proxyHost/proxyPort point
 * here. A plain request (absolute URL) is piped on to the stand-in's HTTP listener; a CONNECT
 * host:443 is answered with "200 Connection established", TLS is done here with a certificate
 * whose names cover every https host the code names, and the decrypted stream is piped to the
 * same listener, which routes on the Host header.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class Proxy {

	static final String PASSWORD = "standin";

	/** Every https host the code requests (app, sign-in, shop SDK and its gateway, pages, sibling apps). */
	private static final List<String> HTTPS_HOSTS = Arrays.asList("auth.example", "service.example",
			"wap.koudaitong.com", "open.youzan.example", "api.weixin.qq.com", "protocol.example",
			"upgrade-one.example", "upgrade-two.example");

	private static Path keys;

	private final ServerSocket listener;
	private final int target;
	private final SSLContext tls;

	Proxy(int port, int target) throws IOException {
		this.target = target;
		this.tls = context(true);
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept).start();
	}

	int port() {
		return listener.getLocalPort();
	}

	void close() {
		closeQuietly(listener);
	}

	static Thread daemon(Runnable task) {
		Thread thread = new Thread(task, "stand-in");
		thread.setDaemon(true);
		return thread;
	}

	private void accept() {
		while (!listener.isClosed()) {
			try {
				Socket client = listener.accept();
				daemon(() -> serve(client)).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket client) {
		try {
			InputStream in = client.getInputStream();
			byte[] head = readHead(in);
			Socket upstream = new Socket(InetAddress.getLoopbackAddress(), target);
			if (new String(head, StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				client.getOutputStream().flush();
				Socket secure = tls.getSocketFactory().createSocket(client, null, true);
				pipe(secure, upstream, new byte[0]);
			} else {
				pipe(client, upstream, head);
			}
		} catch (IOException e) {
			closeQuietly(client);
		}
	}

	/** Copies both ways until either side ends, then closes both. */
	private static void pipe(Socket a, Socket b, byte[] first) throws IOException {
		b.getOutputStream().write(first);
		daemon(() -> copy(b, a)).start();
		copy(a, b);
	}

	private static void copy(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[16384];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		} finally {
			closeQuietly(from);
			closeQuietly(to);
		}
	}

	/** The request line and headers, read byte by byte so nothing after them is taken. */
	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		while (matched < 4 && head.size() < 65536) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("connection closed before the request head ended");
			}
			head.write(b);
			matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
		}
		return head.toByteArray();
	}

	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	// ---------------------------------------------------------------- certificate

	/**
	 * The key directory, made at first use with the JDK's keytool: standin.p12 (the server key,
	 * SANs = HTTPS_HOSTS), standin.pem (its certificate) and trust.p12 (a trust store holding it).
	 */
	static synchronized Path keys() throws IOException {
		if (keys == null) {
			Path dir = Files.createTempDirectory("standin-keys");
			String store = dir.resolve("standin.p12").toString();
			String pem = dir.resolve("standin.pem").toString();
			keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=stand-in servers", "-ext", "SAN=dns:" + String.join(",dns:", HTTPS_HOSTS),
					"-keystore", store, "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
			keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", store, "-storepass", PASSWORD, "-file", pem);
			keytool("-importcert", "-noprompt", "-alias", "standin", "-file", pem,
					"-keystore", dir.resolve("trust.p12").toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
			keys = dir;
		}
		return keys;
	}

	private static void keytool(String... args) throws IOException {
		String[] command = new String[args.length + 1];
		command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (process.waitFor() != 0) {
				throw new IOException("keytool " + args[0] + " failed: " + output);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}

	/** The server side (the key) or the client side (trusting the certificate). */
	private static SSLContext context(boolean server) throws IOException {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(keys().resolve(server ? "standin.p12" : "trust.p12"))) {
				store.load(in, PASSWORD.toCharArray());
			}
			// The JDK's own TLS and trust, whatever provider an earlier test installed (Robolectric's
			// Conscrypt).
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			if (server) {
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
				kmf.init(store, PASSWORD.toCharArray());
				context.init(kmf.getKeyManagers(), null, null);
			} else {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm(), "SunJSSE");
				tmf.init(store);
				context.init(null, tmf.getTrustManagers(), null);
			}
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Makes this JVM trust the certificate: the javax.net.ssl.trustStore properties, and (for an
	 * SSL context made before they were set) the default context and HttpsURLConnection's factory.
	 */
	static void trustThisJvm() throws IOException {
		System.setProperty("javax.net.ssl.trustStore", keys().resolve("trust.p12").toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		SSLContext client = context(false);
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
	}
}
