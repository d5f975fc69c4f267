package keg.array;

import java.io.File;
import java.net.Socket;

/**
 * Starts the KEGG server stand-in (stubs/KeggStandIn.java) once, as stubs/run does, when nothing
 * listens on 127.0.0.1:443. The pom gives the tests the JVM settings that send the KEGG host
 * names to it.
 */
public class StandIn {
	private static boolean up = false;

	public static synchronized void ensure() throws Exception {
		if (up || listening()) {
			up = true;
			return;
		}
		final Process p = new ProcessBuilder("java", "stubs/KeggStandIn.java")
				.redirectErrorStream(true).redirectOutput(new File("target/kegg-standin.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(200);
		}
		up = listening();
		if (!up) {
			throw new IllegalStateException("the KEGG stand-in did not start; see target/kegg-standin.log");
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 443)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
