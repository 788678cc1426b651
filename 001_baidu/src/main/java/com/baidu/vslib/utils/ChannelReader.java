/*
 * Reads the channel ID from the first line of the app's "channel" asset once and caches it for the
 * process. It falls back to "woheni" when the asset is missing, can't be read, or has an empty
 * first line.
 */
package com.baidu.vslib.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChannelReader {
    private static String channelCache = null;

    /**
     * Checks again under the class lock so two first callers don't both read the asset.
     * readChannel never returns null, so after the first call the asset is not read again.
     */
    protected static String getChannel(Context context) {
        if (channelCache == null) {
            synchronized (ChannelReader.class) {
                if (channelCache == null) {
                    channelCache = readChannel(context);
                }
            }
        }
        return channelCache;
    }

    private static String readChannel(Context context) {
        String channel = "woheni";
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = context.getAssets().open("channel");
            if (in != null) {
                reader = new BufferedReader(new InputStreamReader(in));
                // readLine returns null for an empty asset, and the emptiness check below turns
                // that into the default.
                channel = reader.readLine();
                if (MiscUtils.isEmpty(channel)) {
                    channel = "woheni";
                }
            } else {
                channel = "woheni";
            }
        } catch (Exception e) {
            channel = "woheni";
            e.printStackTrace();
            DebugLog.error("Error reading channel ID: " + e.getMessage());
        } finally {
            // Closes the reader, then the stream, even when reading failed; errors while closing
            // are only printed.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channel;
    }
}
