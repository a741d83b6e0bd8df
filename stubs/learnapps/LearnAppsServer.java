/*
 * Stand-in for the publisher's learnapps service, which can't be had here: a small HTTP server
 * that answers the app's our-apps request from apps.tsv and serves the icons under icons/.
 * Start it from the project folder: java stubs/learnapps/LearnAppsServer.java [port] [data folder]
 */
package learnapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LearnAppsServer
{
	/** The port that the app's learnapps_api string names */
	public static final int PORT = 18089;

	public static HttpServer start(int port, File dataDir) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/learnapps/api", exchange -> answerApi(exchange, dataDir, port));
		server.createContext("/learnapps/icons/", exchange -> {
			String name = new File(exchange.getRequestURI().getPath()).getName();
			File icon = new File(new File(dataDir, "icons"), name);
			if (icon.isFile())
				send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
			else
				send(exchange, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	/**
	 * service=our_apps&app_edition=E&market=M: the publisher's apps on that market
	 */
	private static void answerApi(HttpExchange exchange, File dataDir, int port) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		if (!"our_apps".equals(query.get("service")))
		{
			send(exchange, 400, "application/json", "{\"error\": \"unknown service\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}

		StringBuilder apps = new StringBuilder();
		for (String line : Files.readAllLines(new File(dataDir, "apps.tsv").toPath(), StandardCharsets.UTF_8))
		{
			// market, id, package, iconname, promote, name, description
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 7 || !f[0].equalsIgnoreCase(query.get("market")))
				continue;
			apps.append(apps.length() == 0 ? "" : ", ")
				.append("{\"id\": ").append(json(f[1])).append(", \"package\": ").append(json(f[2]))
				.append(", \"iconname\": ").append(json(f[3])).append(", \"promote\": ").append(json(f[4]))
				.append(", \"name\": ").append(json(f[5])).append(", \"description\": ").append(json(f[6])).append('}');
		}
		String body = "{\"drawable_url\": " + json("http://localhost:" + port + "/learnapps/icons/")
				+ ", \"apps\": [" + apps + "]}";
		send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String json(String s)
	{
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/learnapps");
		start(port, dataDir);
		System.out.println("learnapps stand-in on http://localhost:" + port + "/learnapps/api");
	}
}
