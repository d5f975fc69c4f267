package keg.array.clustering.filein;

import keg.array.controller.KegArrayFrame;

/**
 * Picks EXPRESSION entries of one organism for the clustering.
 */
public class FileSelecterController {
	public static String[] sldexp = new String[0];
	public static Object[][] exp_list = new Object[0][2];

	public static void recreateExpList(String org) {
		throw new UnsupportedOperationException("issue 6");
	}

	public static void select(KegArrayFrame frame) {
		throw new UnsupportedOperationException("issue 6");
	}
}
