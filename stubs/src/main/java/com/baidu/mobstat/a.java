/*
 * Stand-in for the statistics service's SDK (its obfuscated entry class, as the apps call it).
 * It sends and keeps nothing: its methods do nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class a {

    public static void a(Context context, String eventId, String label) {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
