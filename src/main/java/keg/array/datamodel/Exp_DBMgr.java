package keg.array.datamodel;

import java.util.HashSet;
import java.util.Set;

/**
 * State shared by the reader and the views, per data type ("gene", "cpd").
 */
public class Exp_DBMgr {
	/** The user's answer to the format check: skip the faulty lines and go on. */
	public static boolean isSkip = false;

	private static Set<String> locked = new HashSet<String>();
	private static Set<String> converted = new HashSet<String>();

	public static void paintLock(String type) {
		locked.add(type);
	}

	public static void paintUnLock(String type) {
		locked.remove(type);
	}

	public static boolean isRepaint(String type) {
		return !locked.contains(type);
	}

	public static boolean isBconvNeeded(String type) {
		return converted.contains(type);
	}

	public static void setBconv(String type, boolean bconv) {
		if (bconv) {
			converted.add(type);
		} else {
			converted.remove(type);
		}
	}
}
