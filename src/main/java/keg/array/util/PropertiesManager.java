/*
 * Keeps the user's settings in one Properties, loaded the first time it is used and backed by
 * defaults. Setters change only memory until storeProperties writes the set back to the file in
 * the home folder.
 */
package keg.array.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's settings, kept in .kegarray.properties in the home folder.
 */
public class PropertiesManager {
	private static Properties props;

	private static File file() {
		return new File(System.getProperty("user.home"), ".kegarray.properties");
	}

	/**
	 * Synchronized so that callers on several threads build only one instance. A missing or
	 * unreadable file leaves only the defaults.
	 */
	private static synchronized Properties props() {
		if (props == null) {
			Properties defaults = new Properties();
			defaults.setProperty("ResourceServer", "https://www.genome.jp/");
			defaults.setProperty("ConversionActionTarget", "https://www.genome.jp/kegg-bin/conv_outside_ids");
			// The defaults sit behind the loaded values, so a key in the file overrides them.
			// Properties.store writes only the entries in the table itself, so the defaults are
			// never saved.
			props = new Properties(defaults);
			if (file().canRead()) {
				try (InputStream in = new FileInputStream(file())) {
					props.load(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return props;
	}

	/**
	 * Returns "" for a key that is not set.
	 */
	public static String getProperties(String key) {
		return props().getProperty(key, "");
	}

	public static void setProperties(String key, String value) {
		props().setProperty(key, value);
	}

	public static void storeProperties() {
		try (OutputStream out = new FileOutputStream(file())) {
			props().store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
