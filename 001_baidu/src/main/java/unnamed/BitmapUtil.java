package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtil {

	/** The image in the file, or null when the file is missing or no image. */
	public static Bitmap decodeFile(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed whether decoding succeeds, returns null or throws.
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

}
