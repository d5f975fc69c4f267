package keg.array.util;

import java.awt.Component;

/**
 * Modal editor of the link target server list (property ResourceServerList, lines name TAB URL).
 */
public class ResourceServerEditDialog {
	public static void show(Component parent) {
		throw new UnsupportedOperationException("issue 4");
	}
}
