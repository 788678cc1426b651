package unnamed;

import android.util.Log;

/**
 * Reports errors that the code catches and goes on from.
 */
public class ErrorReporter {

	private static final String TAG = "ErrorReporter";

	public static void report(Throwable e) {
		// Logs the message and the stack trace. Nothing is thrown again, so the caller goes on.
		Log.e(TAG, String.valueOf(e), e);
	}

}
