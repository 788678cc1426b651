/*
 * Stand-in for the statistics service's SDK (its obfuscated entry class, as the apps call it).
 * It sends nothing: it only records what it is told, for the apps' tests.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a {
    /** What the SDK was told, one line each: "event id label", "resume Class", "pause Class". */
    public static final List<String> recorded = new ArrayList<String>();

    public static synchronized void a(Context context, String eventId, String label) {
        recorded.add("event " + eventId + " " + label);
    }

    public static synchronized void a(Context context) {
        recorded.add("resume " + context.getClass().getSimpleName());
    }

    public static synchronized void b(Context context) {
        recorded.add("pause " + context.getClass().getSimpleName());
    }
}
