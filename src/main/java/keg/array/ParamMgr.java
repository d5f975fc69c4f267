package keg.array;

/**
 * The command line: a data file given there means local mode, and the file opens at start.
 */
public class ParamMgr {
	private static String fileName = null;

	public static void setArgs(String[] args) {
		fileName = (args.length > 0) ? args[0] : null;
	}

	public static boolean isLocal() {
		return fileName != null;
	}

	public static String getFileName() {
		return fileName;
	}
}
