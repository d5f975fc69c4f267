/*
 * Builds a multipart/form-data body by hand from a key/value table, posts it and extracts the
 * "url=" value from the reply. sendDataAndGetResultURL drives the flow. createSendingMessage
 * writes one part per entry, a file part for keys ending in "@file" and a plain field otherwise,
 * then adds the closing delimiter. post sends the body as UTF-8 and reads the whole response, and
 * getURLPart cuts out the path. Failures at each stage surface as IOException.
 */
package keg.array.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

public class Multipart_Formdata_CGITalker {
	/**
	 * Multipart headers and delimiters must end with CRLF, not a bare "\n".
	 */
	private static String CRLF = "\r\n";
	
	public static String sendDataAndGetResultURL(URL cgiURL, Hashtable requestKeyVals) throws IOException {
		// This value already includes the leading "--" that every delimiter line in the body
		// needs.
		String boundary = "--0xKhTmLbOuNdArY";
		
		String keyID_ID = createSendingMessage(requestKeyVals, boundary);
		
		if (keyID_ID.length() > 0) {
			// The Content-Type boundary parameter leaves out the two leading dashes, while the
			// delimiter lines keep them.
			String res = Multipart_Formdata_CGITalker.post(cgiURL, "multipart/form-data; boundary="
					+ boundary.substring(2), keyID_ID);
			if (res.length() == 0) {
				throw new IOException("Responce value is empty.");
			}

			return getURLPart(res);
			
		} else {
			throw new IOException("Request value is empty.");
		}
	}

	/**
	 * Returns the text between "url=" and the next double quote. For example, a reply containing
	 * url=/x/y" gives "/x/y".
	 */
	private static String getURLPart(String res) throws IOException {
		String paramName = "url=";
		int sIdx = res.indexOf(paramName);
		int eIdx = res.indexOf('"', sIdx + paramName.length());
		// Both indexes must be checked: if "url=" is missing, sIdx is -1 but the quote search
		// still starts at position 3 and may succeed.
		if ((sIdx == -1) || (eIdx == -1)) {
			throw new IOException("Request is failed.");
		}
		
		return res.substring(sIdx + paramName.length(), eIdx);
	}
	
	private static String createSendingMessage(Hashtable requestKeyVals, String boundary){
		StringBuffer keyID_ID = new StringBuffer();

		// Hashtable key order is unspecified, so the order of the parts is not fixed.
		Enumeration ids = requestKeyVals.keys();
		while(ids.hasMoreElements()) {
			String id = (String) ids.nextElement();
			String val = (String) requestKeyVals.get(id);

			if(id.endsWith("@file")) {
				// For example, "paint_rule@file" becomes the field name "paint_rule".
				String keyStr = id.split("@")[0];
				keyID_ID.append(Multipart_Formdata_CGITalker.createFileSection(keyStr, val, boundary));
			} else {
				keyID_ID.append(Multipart_Formdata_CGITalker.createStringSection(id, val, boundary));
			}
		}
		// The closing delimiter is the boundary followed by "--".
		keyID_ID.append(boundary + "--" + CRLF);
		
		return keyID_ID.toString();
	}
	
	/**
	 * The file name repeats the field name, and the content is labelled as raw octets.
	 */
	private static String createFileSection(String keyStrVal, String fileVal, String boundary) {
		StringBuffer ret = new StringBuffer();
		ret.append(boundary);
		ret.append(CRLF);
		ret.append("Content-Disposition: form-data;");
		ret.append(" name=\""+keyStrVal+"\";");
		ret.append(" filename=\""+keyStrVal+"\"");
		ret.append(CRLF);
		ret.append("Content-Type: application/octet-stream");
		ret.append(CRLF);
		// The blank line separates the part headers from the content.
		ret.append(CRLF);
		
		ret.append(fileVal);
		ret.append(CRLF);
		
		return ret.toString();
	}
	
	private static String createStringSection(String strVal, String strContent, String boundary) {
		StringBuffer ret = new StringBuffer();
		ret.append(boundary);
		ret.append(CRLF);
		ret.append("Content-Disposition: form-data; name=\""+strVal+"\"");
		ret.append(CRLF);
		ret.append(CRLF);

		ret.append(strContent);
		ret.append(CRLF);

		return ret.toString();
	}
	
	/**
	 * Sends value as the request body with the given content type and returns the full response.
	 * Each line is re-terminated with CRLF, so an empty response gives "".
	 */
	private static String post(URL serverURL, String content_type, String value) 
			throws IOException {
		URLConnection connection = null;
		BufferedWriter bw = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer("");
		
		try{
			connection = serverURL.openConnection();

			// キャッシュを利用しない
			connection.setUseCaches(false);
			// データタイプ
			connection.setRequestProperty("Content-type", content_type);
			// 入力可
			connection.setDoInput(true);
			// 出力可
			connection.setDoOutput(true);
			
			OutputStream os = connection.getOutputStream();
			// The body is encoded as UTF-8.
			bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			bw.write(value);
			bw.close();
			
			InputStream is = connection.getInputStream();
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String str;
			while((str = br.readLine()) != null) {
				sb.append(str + CRLF);
			}
			br.close();

		} catch(IOException e) {
			throw e;
		} finally {
			// Closes the streams again on every path; a second close of these buffered streams has
			// no effect.
			if(bw != null) bw.close();
			if(br != null) br.close();
		}
		
		return sb.toString();
	}
}
