package keg.array.service;

/**
 * The current link target server.
 */
public class ServerTalker {
	public static IServerTalker talker = new GenomeNetTalker();

	public static void showBget(String AAAA_BBBB) {
		talker.showBget(AAAA_BBBB);
	}
}
