/*
 * Performs one HTTPS GET. The constructor's parameters are encoded and appended to the URL, and
 * headers from the chaining addHeader are sent. execute returns the status code with the UTF-8
 * body as text, opening a new connection on each call and closing the stream and connection in a
 * finally block.
 */
package app.network;

import app.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {

	private final String url;
	private final Map<String, String> params;
	private final Map<String, String> headers;

	public HttpGetRequest(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
		this.headers = new HashMap<>();
	}

	/**
	 * Joins entries as key=value with "&". Keys are used as given, values are UTF-8 form-encoded,
	 * and a null value gives "key=". Example: {q="a b"} gives "q=a+b". An empty map gives "".
	 */
	private String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		Set<Map.Entry<String, String>> entrySet = params.entrySet();
		Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
		if (!iterator.hasNext()) {
			return "";
		}

		// The first entry is written without a leading "&", and each later one gets it in the
		// loop.
		Map.Entry<String, String> entry = iterator.next();

		result.append(entry.getKey());
		result.append("=");
		result.append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");

		while (iterator.hasNext()) {
			entry = iterator.next();
			result.append("&");
			result.append(entry.getKey());
			result.append("=");
			result.append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
		}

		return result.toString();
	}

	private String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
		String query = buildQuery(params);
		// Without parameters the URL is returned untouched, with no trailing "?".
		if (query.isEmpty()) {
			return url;
		}

		StringBuilder result = new StringBuilder();
		result.append(url);
		if (!url.contains("?")) {
			result.append("?");
			result.append(query);
		} else if (!url.endsWith("&")) {
			result.append("&");
			result.append(query);
		} else {
			result.append(query);
		}

		return result.toString();
	}

	private String readStream(InputStream is) throws IOException {
		Reader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));

		int maxReadSize = 8192;
		char[] buffer = new char[maxReadSize];
		int rc;

		StringBuilder sb = new StringBuilder();
		// Reads up to 8192 chars per call until end of stream, appending only the count actually
		// read.
		while ((rc = rd.read(buffer)) != -1) {
			sb.append(buffer, 0, rc);
		}

		return sb.toString();
	}

	public HttpResponse execute() throws IOException {
		InputStream inputStream = null;
		HttpsURLConnection connection = null;

		String response = null;
		int responseCode;

		try {
			String url = appendQuery(this.url, this.params);
			Logger.getLogger().i("GET Request URL: " + url);

			URL parsedUrl = new URL(url);
			// Because of the cast, only https URLs work; an http URL's connection fails with
			// ClassCastException.
			connection = (HttpsURLConnection) parsedUrl.openConnection();
			// Connecting and reading each give up after 10000 ms with a timeout exception instead
			// of blocking.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("GET");

			for (Map.Entry<String, String> header : this.headers.entrySet()) {
				connection.addRequestProperty(header.getKey(), header.getValue());
			}

			connection.connect();

			responseCode = connection.getResponseCode();
			// For error status codes getInputStream throws an IOException, so the caller gets the
			// exception instead of a response; the finally block still disconnects.
			inputStream = connection.getInputStream();
			if (inputStream != null) {
				response = readStream(inputStream);
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		return new HttpResponse(responseCode, response);
	}

	public HttpGetRequest addHeader(String key, String value) {
		this.headers.put(key, value);
		return this;
	}

}
