package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast: a message shown for the short duration.
 */
public class CustomToast {

    public static Toast makeText(Context context, String message) {
        // The toast is returned without being shown; the caller must call show().
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
