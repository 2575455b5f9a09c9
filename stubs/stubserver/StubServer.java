/*
 * Stand-in for the vendor's hosts (catalogue feed.example, its images and .xwp packages,
 * updates.example, weather and report endpoints), which can't be reached here.
 * One HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver). A request for "/<host>/<path>" is
 * answered with the file <dataDir>/<host>/<path> (the query is ignored); WeatherHandler and
 * ReportHandler add the dynamic endpoints. The app is sent here by setting the Java system
 * property "xanimateclock.server" to url() (see util.NetworkUtil).
 * Run by hand: java stubserver.StubServer <dataDir> [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public class StubServer {

	private final File dataDir;
	private final int requestedPort;
	private HttpServer server;

	public StubServer(File dataDir) {
		this(dataDir, 0);
	}

	/** Port 0 picks a free port. */
	public StubServer(File dataDir, int port) {
		this.dataDir = dataDir;
		this.requestedPort = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		server.createContext("/", new StaticFiles());
		WeatherHandler.register(server, dataDir);
		ReportHandler.register(server, dataDir);
		server.start();
	}

	public void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	class StaticFiles implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
			File file = new File(dataDir, path);
			boolean inside = file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
			if (!inside || !file.isFile()) {
				send(ex, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
				return;
			}
			send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
		}
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".xml")) return "text/xml; charset=utf-8";
		if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
		if (n.endsWith(".json")) return "application/json; charset=utf-8";
		return "application/octet-stream";
	}

	/** Sends a whole response and closes the exchange. */
	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java stubserver.StubServer <dataDir> [port]");
			System.exit(2);
		}
		StubServer s = new StubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8123);
		s.start();
		System.out.println("serving " + args[0] + " at " + s.url() + " (run the app with -Dxanimateclock.server=" + s.url() + ")");
	}
}
