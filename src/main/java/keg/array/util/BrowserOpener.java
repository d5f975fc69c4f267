package keg.array.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URL;

/**
 * Opens pages in the desktop browser, or in the browser program where the desktop has none.
 */
public class BrowserOpener {
	private static String browserProgram = PropertiesManager.getProperties("BROWSERPROGRAM");

	public static void showURL(URL url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(url.toURI());
			} else {
				new ProcessBuilder(browserProgram, url.toString()).inheritIO().start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getBrowserProgram() {
		return browserProgram;
	}

	public static void setBrowserProgram(String program) {
		browserProgram = program;
	}
}
