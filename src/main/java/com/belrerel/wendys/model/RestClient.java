package com.belrerel.wendys.model;

import com.belrerel.wendys.enums.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends one HTTP request to a URL with the params and headers added to it. POST sends the params
 * as a form body, GET as a query string; repeated keys are kept in the order added.
 * A call that cannot connect does not throw: the response code stays 0 and getErrorMessage holds
 * the exception's message, so callers read the result from getResponseCode.
 */
public class RestClient {

	private final String url;

	private final List<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();

	private int responseCode;
	private String message;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		params.add(new AbstractMap.SimpleEntry<String, String>(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new AbstractMap.SimpleEntry<String, String>(name, value));
	}

	public void execute(RequestMethod method) throws Exception {
		// Cleared first so a reused client never reports the previous call's code, message or
		// body.
		responseCode = 0;
		message = null;
		response = null;
		// Built before connecting; GET puts it in the URL, POST in the body.
		String query = getQueryString();
		HttpURLConnection connection = null;
		try {
			if (method == RequestMethod.GET) {
				// No params: the bare URL, without a trailing '?'.
				connection = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
				connection.setRequestMethod("GET");
				addHeaders(connection);
			} else {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				addHeaders(connection);
				// Set after the custom headers, so it replaces any Content-Type among them.
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Opening the output stream connects, so every header must be set before this
				// line.
				OutputStream out = connection.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}

			responseCode = connection.getResponseCode();
			message = connection.getResponseMessage();
			if (message == null) {
				// No reason phrase: e.g. a 204 then reads "Response 204".
				message = "Response " + responseCode;
			}
			// Error codes carry their body on the error stream, which may be absent.
			InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in != null) {
				response = readStream(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
			message = e.getMessage() != null ? e.getMessage() : e.toString();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void addHeaders(HttpURLConnection connection) {
		for (Map.Entry<String, String> header : headers) {
			connection.addRequestProperty(header.getKey(), header.getValue());
		}
	}

	private String getQueryString() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : params) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// A space becomes '+': "Iced Tea" is sent as Iced+Tea.
			sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=");
			// A null value still sends the key, as "key=".
			if (param.getValue() != null) {
				sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return message;
	}
}
