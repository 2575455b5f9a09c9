/*
 * Stand-in for the vendor's crash report receiver (reports.example/report/send, see
 * CrashReportActivity.buildReportUrl). Each report's parameters (email, version, os, model,
 * report, error) are decoded and appended to <dataDir>/reports.example/report/reports.txt, one
 * "name: value" line each and a "----" line after each report; the answer is "OK".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;

public class ReportHandler implements HttpHandler {

	private final File reportFile;

	ReportHandler(File reportFile) {
		this.reportFile = reportFile;
	}

	public static void register(HttpServer server, File dataDir) {
		server.createContext("/reports.example/report/send",
				new ReportHandler(new File(dataDir, "reports.example/report/reports.txt")));
	}

	public void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		StringBuilder sb = new StringBuilder();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				sb.append(name).append(": ").append(value).append('\n');
			}
		}
		sb.append("----\n");
		synchronized (ReportHandler.class) {
			reportFile.getParentFile().mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(reportFile, true), "UTF-8");
			w.write(sb.toString());
			w.close();
		}
		StubServer.send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes("UTF-8"));
	}
}
