package com.baidu.applicationmanager.util;

import android.content.Context;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON array of package names from an asset file.
 */
public class BlackListLoader {

	/**
	 * Returns the package names in the asset; an asset that is missing or unreadable gives an
	 * empty list.
	 */
	public static List<String> load(Context context, String assetName) {
		List<String> list = new ArrayList<String>();
		try {
			InputStream in = context.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// The whole asset is read into memory first, because JSONArray parses a String.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (Exception e) {
		}
		return list;
	}
}
