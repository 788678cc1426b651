package unnamed;

import com.baidu.vslib.utils.AppEnvironment;

import java.util.HashMap;

/**
 * The device models the launcher knows and where it keeps the nav it downloads.
 */
public class DeviceModels {

	/** Caption by lower-case model name; a model with a caption gets the third bottom card. */
	public static final HashMap<String, String> modelCaptions = new HashMap<String, String>();

	/** Folder of the downloaded nav list and its images (the image loader's disc cache). */
	public static final String navDownloadDir = AppEnvironment.vslibDir + "nav/";

	static {
		// Keys are lower case, so a model name has to be lower-cased before lookup.
		modelCaptions.put("b-202", "B-202");
		modelCaptions.put("b-300", "B-300");
	}

}
