/*
 * Sends one form-encoded POST and returns the body as text, or null for a non-200 status or any
 * exception. It blocks, so callers run it off the main thread: in an AsyncTask in Functions or on
 * the session thread.
 */
package com.jalsafen.perksdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebService {

	/* posts the form-encoded params; a failed request gives no response */
	public static WebServiceResponse postAPIResponse(String url, String params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Allows 15 s each to connect and to read; a timeout lands in the catch and gives
			// null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until end of stream and decodes UTF-8 only once the body
			// is complete, so a character split across two chunks stays intact.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			WebServiceResponse response = new WebServiceResponse();
			response.responseString = body.toString("UTF-8");
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				// Disconnects on every path, including the early null return.
				connection.disconnect();
			}
		}
	}
}
