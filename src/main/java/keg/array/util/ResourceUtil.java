/*
 * Looks up UI messages in a class-path properties file that is read once as UTF-8, falling back to
 * the key itself when it has no message. It also opens class-path resources relative to the class
 * of a given object.
 */
package keg.array.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Messages from /messages.properties and class-path resources.
 */
public class ResourceUtil {
	private static Properties messages;

	public static synchronized String getResource(String key) {
		if (messages == null) {
			messages = new Properties();
			try (InputStream in = ResourceUtil.class.getResourceAsStream("/messages.properties")) {
				messages.load(new InputStreamReader(in, "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return messages.getProperty(key, key);
	}

	public static InputStream getResourceInputStream(Object obj, String path) {
		return obj.getClass().getResourceAsStream(path);
	}
}
