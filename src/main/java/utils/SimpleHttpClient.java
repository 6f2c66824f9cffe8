package utils;

import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleHttpClient {

	/**
	 * The body of a GET as text, or null when the request fails or the status is not 200.
	 */
	public static String get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(JsonHandle.URL_CONNECTION_TIMEOUT);
			conn.setReadTimeout(JsonHandle.URL_CONNECTION_READ_TIMEOUT);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				return JsonHandle.convertStreamToString(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
