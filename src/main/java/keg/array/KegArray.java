package keg.array;

import keg.array.controller.KegArrayFrame;
import keg.array.controller.util.LocalFile_Talker;
import keg.array.service.KEGGDASTalker;

/**
 * The start of the program. An optional argument names a data file to open (local mode).
 */
public class KegArray {
	public static void main(String[] args) {
		ParamMgr.setArgs(args);
		new KegArray().start();
	}

	void start() {
		KegArrayFrame frame = new KegArrayFrame();
		KEGGDASTalker.setFrame(this, frame);
		frame.setVisible(true);
		if (ParamMgr.isLocal()) {
			LocalFile_Talker.getStream(frame, "gene");
		}
	}
}
