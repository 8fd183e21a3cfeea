/*
 * Converts address strings to URLs and opens HTTP connections that follow redirects using HEAD
 * requests. openConnection passes a limit of 10 to openConnectionWithRedirects, which calls
 * followRedirects; each Location header is turned into a URL by toHttpUrl, and isRedirect decides
 * whether the loop continues.
 */
package app.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {
	/**
	 * Only a name lookup is made; any exception, such as a failed resolution, gives false.
	 */
	public static boolean isInternetAvailable() {
		try {
			if (InetAddress.getByName("google.com").equals("")) return false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static URL toUrl(String address, boolean autoDetect) {
		// address string is fully formed, url can be created
		try {
			return new URL(address);
		} catch (Exception e) {
			List<String> preferredProtocols = new ArrayList<>();
			if (autoDetect) preferredProtocols.add("https");
			preferredProtocols.add("http"); // second option, priority is https

			for (String protocol : preferredProtocols) {
				try {
					return new URL(protocol + "://" + address);
				} catch (Exception ee) {
				}
			}
		}

		return null;
	}

	public static URLConnection followRedirects(URL u, boolean modifies, int maxRedirects) throws IOException {
		URLConnection c = u.openConnection();
		HttpURLConnection urlConnection;

		if (c instanceof HttpsURLConnection && modifies) {
			urlConnection = (HttpsURLConnection) c;
		} else if (c instanceof HttpURLConnection) {
			urlConnection = (HttpURLConnection) c;
		} else {
			throw new RuntimeException("Connection is not made using HTTP");
		}

		// don't fetch data, HEAD request
		urlConnection.setRequestMethod("HEAD");
		int count = 0;

		// redirect
		while (isRedirect(urlConnection)) {
			count++;

			String newUrl = urlConnection.getHeaderField("location");

			c = toHttpUrl(newUrl).openConnection();
			urlConnection = (HttpURLConnection) c;

			// don't fetch data, HEAD request
			urlConnection.setRequestMethod("HEAD");


			// The check runs after the next connection is opened, so with maxRedirects 10 the loop
			// breaks after the eleventh redirect target is opened.
			if (count > maxRedirects) break;
		}

		return c;
	}

	public static URL toHttpUrl(String address) {
		return toUrl(address, true);
	}

	public static boolean isRedirect(HttpURLConnection conn) throws IOException {
		int responseCode = conn.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) return false;
		// Only 301, 302 and 303 count as redirects.
		return responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER;
	}

	public static URLConnection openConnection(URL u) throws IOException {
		return openConnectionWithRedirects(u, 10);
	}

	public static URLConnection openConnectionWithRedirects(URL u, int max) throws IOException {
		return followRedirects(u, true, max);
	}
}
