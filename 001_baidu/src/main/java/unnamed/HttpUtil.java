/*
 * Holds a single blocking GET helper that returns the response body as text. Any answer other than
 * 200 gives null, and so does any exception, which is logged as a warning first. The connection is
 * disconnected in every case.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	private static final String TAG = "HttpUtil";

	/**
	 * GETs the url and returns its body as UTF-8 text, or null when the request fails or the
	 * answer is not 200.
	 */
	public static String get(String url, int connectTimeout, int readTimeout) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1 (or 0), collecting every chunk in memory.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The whole body is decoded once, so a multi-byte character split across two chunks
			// still decodes correctly.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "get " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}
