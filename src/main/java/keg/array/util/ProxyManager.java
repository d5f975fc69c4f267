package keg.array.util;

/**
 * Sets the proxy of http and https connections from "host:port".
 */
public class ProxyManager {
	private static final String[] SCHEMES = { "http", "https" };

	/**
	 * An empty proxy clears the settings. Returns false, changing nothing, when the text is not
	 * host:port.
	 */
	public static boolean setProxy(String proxy, String noProxy) {
		if (proxy.trim().length() == 0) {
			System.clearProperty("http.proxySet");
			System.clearProperty("http.nonProxyHosts");
			for (String s : SCHEMES) {
				System.clearProperty(s + ".proxyHost");
				System.clearProperty(s + ".proxyPort");
			}
			return true;
		}
		if (!proxy.trim().matches("[^:\\s]+:\\d{1,5}")) {
			return false;
		}
		String[] hp = proxy.trim().split(":");
		for (String s : SCHEMES) {
			System.setProperty(s + ".proxyHost", hp[0]);
			System.setProperty(s + ".proxyPort", hp[1]);
		}
		System.setProperty("http.proxySet", "true");
		System.setProperty("http.nonProxyHosts", noProxy.trim().replaceAll("\\s*,\\s*", "|"));
		return true;
	}
}
