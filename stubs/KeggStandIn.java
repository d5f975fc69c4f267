// Stand-in for the KEGG web servers www.genome.jp and keggdas.hgc.jp, so that the program runs and is
// tested on this machine: the EXPRESSION table, DBGET www_bget / www_btit, the pathway, genome map
// and BRITE colouring CGIs, the outside-ID conversion (ConversionActionTarget) and KEGG DAS
// color2gff. HTTPS on 127.0.0.1:443 with stubs/kegg.p12; answers are computed from the request and
// the files under stubs/data/. Run from the repository root: java stubs/KeggStandIn.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class KeggStandIn {
	static final Path DATA = Path.of("stubs", "data");
	/** Pages made by the colouring CGIs and color2gff: path -> {content type, text}. */
	static final Map<String, String[]> made = new ConcurrentHashMap<>();
	static final AtomicInteger seq = new AtomicInteger();

	public static void main(String[] args) throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of("stubs", "kegg.p12"))) { ks.load(in, pw); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", KeggStandIn::handle);
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		System.err.println("KEGG stand-in listening on https://127.0.0.1:443");
	}

	static void handle(HttpExchange x) throws IOException {
		// The raw request target: "//tmp/a.html" would otherwise parse as a URI authority.
		String raw = x.getRequestURI().toString();
		System.err.println(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + " " + raw);
		int q = raw.indexOf('?');
		String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
		String query = q < 0 ? "" : URLDecoder.decode(raw.substring(q + 1), UTF_8);
		String[] r;
		try {
			String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
			r = answer(path, query, x.getRequestHeaders().getFirst("Content-Type"), body);
		} catch (Exception e) {
			e.printStackTrace();
			r = new String[] {"500", "text/plain", "stand-in error: " + e + "\n"};
		}
		byte[] b = r[2].getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", r[1] + "; charset=utf-8");
		x.sendResponseHeaders(Integer.parseInt(r[0]), b.length);
		try (OutputStream o = x.getResponseBody()) { o.write(b); }
	}

	/** Returns {status, content type, text}. */
	static String[] answer(String path, String query, String ctype, String body) throws IOException {
		switch (path) {
		case "/kegg/expression/expression_table": return ok("text/plain", table());
		case "/dbget-bin/www_bget": return bget(query);
		case "/dbget-bin/www_btit": return btit(query);
		case "/kegg-bin/open_colored_pathway_viewer_by_objects": return colour("Pathway map", "pathway", ctype, body);
		case "/kegg-bin/open_genome_map_viewer": return colour("Genome map", "genome", ctype, body);
		case "/kegg-bin/open_search_brite_viewer": return colour("BRITE hierarchy search", "brite", ctype, body);
		case "/kegg-bin/conv_outside_ids": return ok("text/plain", conv(body));
		case "/kegarray/color2gff.cgi": return ok("text/plain", das(body));
		}
		String[] page = made.get(path);
		if (page != null) return ok(page[0], page[1]);
		return new String[] {"404", "text/plain", "Not found: " + path + "\n"};
	}

	static String[] ok(String type, String text) { return new String[] {"200", type, text}; }

	/** Lines of a data file, without blank lines and '#' comments. */
	static List<String> lines(String name) throws IOException {
		List<String> ret = new ArrayList<>();
		for (String l : Files.readAllLines(DATA.resolve(name), UTF_8))
			if (!l.isBlank() && !l.startsWith("#")) ret.add(l);
		return ret;
	}

	/** The tab-separated columns of the data line whose first column is key (case ignored), or null. */
	static String[] row(String file, String key) throws IOException {
		for (String l : lines(file)) {
			String[] c = l.split("\t");
			if (c[0].equalsIgnoreCase(key)) return c;
		}
		return null;
	}

	static List<String> entryIds() throws IOException {
		List<String> ids = new ArrayList<>();
		try (var s = Files.list(DATA.resolve("expression"))) {
			s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".txt")).sorted()
					.forEach(n -> ids.add(n.substring(0, n.length() - 4)));
		}
		return ids;
	}

	/** The header lines of every EXPRESSION entry (up to its first "  CODE"-like sub-keyword), each ended by "///". */
	static String table() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String id : entryIds()) {
			for (String l : Files.readAllLines(DATA.resolve("expression").resolve(id + ".txt"), UTF_8)) {
				if (l.matches("  \\S.*") || l.startsWith("///")) break;
				sb.append(l).append('\n');
			}
			sb.append("///\n");
		}
		return sb.toString();
	}

	/** The text of entry "db:id": an EXPRESSION entry for db "ex", else a gene of organism db; null if unknown. */
	static String entry(String dbid) throws IOException {
		int c = dbid.indexOf(':');
		if (c < 1) return null;
		String db = dbid.substring(0, c).toLowerCase(), id = dbid.substring(c + 1);
		if (db.equals("ex")) {
			Path p = DATA.resolve("expression").resolve(id.toLowerCase() + ".txt");
			return id.matches("\\w+") && Files.exists(p) ? Files.readString(p, UTF_8) : null;
		}
		String[] g = row("genes.txt", dbid);
		if (g == null) return null;
		String[] org = row("organisms.txt", db);
		return "ENTRY       " + id + "\nNAME        " + g[1] + "\nDEFINITION  " + g[2]
				+ "\nORGANISM    " + db + (org == null ? "" : "  " + org[1]) + "\n///\n";
	}

	/** "-s DB:ID withDATA": the entry text in <pre>, its first line led by a comment; without -s an HTML page. */
	static String[] bget(String query) throws IOException {
		String id = "";
		boolean s = false;
		for (String t : query.trim().split("\\s+")) {
			if (t.equals("-s")) s = true;
			else if (t.indexOf(':') > 0 && id.isEmpty()) id = t;
		}
		String text = entry(id);
		if (s) return ok("text/html", "<pre>\n" + (text == null ? "" : "<!-- " + id + " -->" + text) + "</pre>\n");
		return ok("text/html", "<html><head><title>DBGET " + esc(id) + "</title></head><body>\n<h1>" + esc(id) + "</h1>\n"
				+ (text == null ? "<p>No such data.</p>" : "<pre>\n" + esc(text) + "</pre>") + "\n</body></html>\n");
	}

	/** "-n gn:ORG": "gn:ORG; ORG; full name" in <pre>. */
	static String[] btit(String query) throws IOException {
		String line = "";
		for (String t : query.trim().split("\\s+")) {
			String[] org = t.startsWith("gn:") ? row("organisms.txt", t.substring(3)) : null;
			if (org != null) line += "gn:" + org[0] + "; " + org[0] + "; " + org[1] + "\n";
		}
		return ok("text/html", "<pre>\n" + line + "</pre>\n");
	}

	/** The fields of a multipart/form-data body: name -> content. */
	static Map<String, String> multipart(String ctype, String body) {
		Map<String, String> f = new ConcurrentHashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype == null ? "" : ctype);
		if (!b.find()) return f;
		for (String part : body.split("(\r\n)?--" + Pattern.quote(b.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part.substring(0, h));
			if (n.find()) f.put(n.group(1), part.substring(h + 4));
		}
		return f;
	}

	/** A colouring CGI: keeps a result page of the org and the "id TAB colour" lines of paint_rule and points at it. */
	static String[] colour(String title, String kind, String ctype, String body) throws IOException {
		Map<String, String> f = multipart(ctype, body);
		String org = f.getOrDefault("org", "").trim(), rule = f.get("paint_rule");
		if (org.isEmpty() || rule == null) return new String[] {"400", "text/html", "<html><body>org and paint_rule are needed.</body></html>\n"};
		String[] on = row("organisms.txt", org);
		StringBuilder p = new StringBuilder("<html><head><title>" + title + "</title></head><body>\n<h1>" + title + "</h1>\n");
		p.append("<p>Organism: ").append(esc(org)).append(on == null ? "" : " (" + esc(on[1]) + ")").append("</p>\n");
		if (f.containsKey("format")) p.append("<p>Format: ").append(esc(f.get("format").trim())).append("</p>\n");
		p.append("<table>\n");
		for (String l : rule.split("\r?\n")) {
			String[] c = l.trim().split("\\s+");
			if (c.length < 2) continue;
			p.append("<tr><td>").append(esc(c[0])).append("</td><td style=\"background:").append(esc(c[1])).append("\">")
					.append(esc(c[1])).append("</td></tr>\n");
		}
		p.append("</table>\n</body></html>\n");
		String name = "/tmp/" + kind + "_" + seq.incrementAndGet() + ".html";
		made.put(name, new String[] {"text/html", p.toString()});
		return ok("text/html", "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + name + "\"></head><body>\n<a href=\""
				+ name + "\">" + title + "</a>\n</body></html>\n");
	}

	/** One "db:id" per line; answers "db:id TAB kegg-id" for those in the conversion table. */
	static String conv(String body) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String id : body.trim().split("\\s+")) {
			String[] c = id.isEmpty() ? null : row("conv.txt", id);
			if (c != null) sb.append(id).append('\t').append(c[1]).append('\n');
		}
		return sb.toString();
	}

	/** "korg=ORG&data=lines of 'id colour [value]'": the URL of a GFF of the lines, or the supported organisms. */
	static String das(String body) throws IOException {
		String org = "", data = "";
		if (body.startsWith("korg=")) {
			int d = body.indexOf("&data=");
			org = (d < 0 ? body.substring(5) : body.substring(5, d)).trim();
			data = d < 0 ? "" : body.substring(d + 6);
		}
		List<String> supported = lines("keggdas_organisms.txt");
		if (!supported.contains(org.toLowerCase())) return "Unsupported organism: " + org + "\n" + String.join("\n", supported) + "\n";
		// The stand-in has no genome positions: a feature's start and end are its line number.
		StringBuilder g = new StringBuilder("##gff-version 3\n");
		int n = 0;
		for (String l : data.split("\r?\n")) {
			String[] c = l.trim().split("\\s+");
			if (c.length < 2) continue;
			n++;
			g.append(org).append("\tKEGG\tgene\t").append(n).append('\t').append(n).append('\t')
					.append(c.length > 2 ? c[2].replace(",", "") : ".").append("\t.\t.\tID=").append(c[0])
					.append(";color=").append(c[1]).append('\n');
		}
		String name = "/kegarray/tmp/" + org.toLowerCase() + "_" + seq.incrementAndGet() + ".gff";
		made.put(name, new String[] {"text/plain", g.toString()});
		return "https://keggdas.hgc.jp" + name + "\n";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
