package os.util.rpc;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the cookies that responses set, per host, and sends them back to that host. One instance
 * may serve concurrent requests.
 */
public class CookieManager {

	private final Map<String, Map<String, String>> cookiesByHost = new HashMap<String, Map<String, String>>();

	/**
	 * Keeps the name=value of each Set-Cookie header of the response; the attributes after the
	 * first ';' are dropped.
	 */
	public void storeCookies(HttpURLConnection conn) {
		String host = conn.getURL().getHost();
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) continue;

			for (String value : header.getValue()) {
				String pair = value.split(";", 2)[0].trim();
				int eq = pair.indexOf('=');
				if (eq <= 0) continue;

				synchronized (cookiesByHost) {
					cookiesByHost.computeIfAbsent(host, h -> new TreeMap<String, String>())
							.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
	}

	/**
	 * Sends the cookies kept for the connection's host in one Cookie header.
	 */
	public void setCookies(HttpURLConnection conn) {
		StringBuilder sb = new StringBuilder();
		synchronized (cookiesByHost) {
			Map<String, String> cookies = cookiesByHost.get(conn.getURL().getHost());
			if (cookies == null) return;

			for (Map.Entry<String, String> cookie : cookies.entrySet()) {
				if (sb.length() > 0) sb.append("; ");
				sb.append(cookie.getKey()).append("=").append(cookie.getValue());
			}
		}
		conn.setRequestProperty("Cookie", sb.toString());
	}
}
