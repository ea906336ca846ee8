/*
 * Stand-in for the weather service that o.Weather and o.Temp ask (no real one can be had here): a
 * small HTTP server on this machine that keeps the readings given to it and answers them in the
 * unit asked for.
 *   POST /weather?q=<location>&t=<degrees Celsius>&c=<conditions>  stores a reading
 *   GET  /weather?q=<location>&u=c|f                                -> "21 Clear", or 404
 * Run: java weather.WeatherService <port> ["<location>=<degrees C>:<conditions>" ...]
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WeatherService implements HttpHandler {

	private final Map<String, String[]> readings = new ConcurrentHashMap<String, String[]>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		WeatherService service = new WeatherService();
		for (int i = 1; i < args.length; i++) {
			String[] seed = args[i].split("=", 2), value = seed[1].split(":", 2);
			service.store(seed[0], value[0], value.length > 1 ? value[1] : "");
		}
		service.start(Integer.parseInt(args[0]));
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/weather", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void store(String location, String celsius, String conditions) {
		readings.put(location.trim().toLowerCase(), new String[] { celsius, conditions });
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String location = query.get("q");
		String answer = null;
		int status = 404;
		if (location == null) {
			status = 400;
		} else if ("POST".equals(exchange.getRequestMethod())) {
			try {
				Double.parseDouble(query.get("t"));
				store(location, query.get("t"), query.containsKey("c") ? query.get("c") : "");
				status = 204;
			} catch (RuntimeException e) {
				status = 400;
			}
		} else {
			String[] reading = readings.get(location.trim().toLowerCase());
			if (reading != null) {
				double degrees = Double.parseDouble(reading[0]);
				if ("f".equals(query.get("u"))) degrees = degrees * 9 / 5 + 32;
				answer = Math.round(degrees) + " " + reading[1];
				status = 200;
			}
		}
		byte[] body = answer == null ? new byte[0] : (answer + "\n").getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
