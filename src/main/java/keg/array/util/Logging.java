package keg.array.util;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import keg.array.datamodel.Exp_DBMgr;

/**
 * The log of a data file's format check. A new log starts a read, so the skip answer is reset.
 */
public class Logging {
	private StringBuffer log = new StringBuffer();
	private boolean headerError = false;

	public Logging() {
		Exp_DBMgr.isSkip = false;
	}

	/**
	 * code 2: header, 4: column count, 5: value.
	 */
	public void createFormatCheckLog(int code, String text) {
		String kind;
		switch (code) {
			case 2:
				headerError = true;
				kind = ResourceUtil.getResource("FORMAT_HEADER_ERR_TTL");
				break;
			case 4:
				kind = ResourceUtil.getResource("FORMAT_CLM_ERR_TTL");
				break;
			default:
				kind = ResourceUtil.getResource("FORMAT_NUM_ERR_TTL");
		}
		log.append(kind).append(": ").append(text).append("\n");
	}

	public boolean haveHE() {
		return headerError;
	}

	/**
	 * 0 shows the log; the read stops. 1 shows the log and asks whether to skip the faulty lines.
	 */
	public void print(int mode) {
		JTextArea area = new JTextArea(log.toString());
		area.setEditable(false);
		JScrollPane sp = new JScrollPane(area);
		sp.setPreferredSize(new Dimension(500, 200));
		String title = ResourceUtil.getResource("FORMAT_CHECK_TTL");
		if (mode == 0) {
			JOptionPane.showMessageDialog(null, new Object[] { sp, ResourceUtil.getResource("COMMON_STOP_PRG") },
					title, JOptionPane.WARNING_MESSAGE);
		} else {
			int answer = JOptionPane.showConfirmDialog(null, new Object[] { sp, ResourceUtil.getResource("FORMAT_SKIP_MSG") },
					title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			Exp_DBMgr.isSkip = (answer == JOptionPane.YES_OPTION);
		}
	}
}
