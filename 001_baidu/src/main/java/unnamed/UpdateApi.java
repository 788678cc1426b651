package unnamed;

import android.content.Context;
import android.net.Uri;

import com.baidu.vslib.utils.AppEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the launcher's server: the update info of an app, and the connections downloads read
 * from.
 */
public class UpdateApi {

    /**
     * The placeholders take, in order: the app name, the version key, the version code and the
     * channel.
     */
    private static final String UPDATE_URL = "http://app.video.launcher.example/update/%s/?versionkey=%s&versioncode=%d&channel=%s";

    /**
     * Asks the server for the update info of appName, sending the version this device has of it
     * (the ROM's for BaiduCasterDevice, the caster's for CasterUpdate, else the app's) and the
     * channel. Returns the JSON object UpdateManager.checkVersion reads (retcode, buildid, appurl,
     * md5), or null when the server does not answer 200.
     */
    public static JSONObject requestUpdateInfo(Context context, String appName, String versionKey)
            throws IOException, JSONException {
        // The app's own version code applies unless appName is one of the two special names.
        int versionCode = AppEnvironment.versionCode;
        if ("BaiduCasterDevice".equals(appName)) {
            versionCode = AppEnvironment.incrementalVersion;
        } else if ("CasterUpdate".equals(appName)) {
            versionCode = AppEnvironment.casterVersionCode;
        }
        // Each value is encoded so that slashes or ampersands cannot break the path or the query.
        // For example, "MiniLauncher", "MiniLauncher", 12 and "c1" give
        // ".../update/MiniLauncher/?versionkey=MiniLauncher&versioncode=12&channel=c1".
        String url = String.format(UPDATE_URL, Uri.encode(appName), Uri.encode(versionKey), versionCode,
                Uri.encode(AppEnvironment.channel));
        HttpURLConnection connection = openConnection(url);
        try {
            // A non-200 answer gives null rather than an exception.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                body.write(buf, 0, len);
            }
            in.close();
            // A body that is not a JSON object throws JSONException to the caller.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Disconnects on every path, including the null return and the exceptions.
            connection.disconnect();
        }
    }

    /**
     * An unopened connection to url, with connect and read timeouts of 10 seconds.
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        // No connection is made yet; it opens on the first request, such as getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
