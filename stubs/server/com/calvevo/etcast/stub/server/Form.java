// Stand-in for the app's backend (test code): the parts of a multipart/form-data request, in order.
package com.calvevo.etcast.stub.server;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Form {

	static final class Part {
		String name;
		String fileName; // null for a plain field
		String text;
		byte[] data;
	}

	private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

	final List<Part> parts = new ArrayList<Part>();

	/** Parses a multipart body; any other body (or none) gives a form without parts. */
	static Form parse(String contentType, byte[] body) {
		Form form = new Form();
		Matcher bm = contentType == null ? null : BOUNDARY.matcher(contentType);
		if (bm == null || !contentType.toLowerCase().startsWith("multipart/") || !bm.find()) {
			return form;
		}
		byte[] delimiter = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		// the first delimiter has no CRLF before it
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while (pos >= 0) {
			int start = pos + delimiter.length - 2;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, start);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			form.add(new String(body, start, headerEnd - start, StandardCharsets.UTF_8),
					Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next)));
			pos = next + 2;
		}
		return form;
	}

	private void add(String headers, byte[] data) {
		Part p = new Part();
		Charset cs = StandardCharsets.UTF_8;
		for (String line : headers.split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				Matcher m = NAME.matcher(line.substring(line.indexOf(':') + 1));
				p.name = m.find() ? m.group(1) : "";
				Matcher f = FILE.matcher(line);
				p.fileName = f.find() ? f.group(1) : null;
			} else if (lower.startsWith("content-type:")) {
				Matcher m = CHARSET.matcher(line);
				if (m.find() && Charset.isSupported(m.group(1))) {
					cs = Charset.forName(m.group(1));
				}
			}
		}
		p.data = data;
		p.text = new String(data, cs);
		parts.add(p);
	}

	/** The text of the first part with this name, or null. */
	String get(String name) {
		for (Part p : parts) {
			if (p.name.equals(name)) {
				return p.text;
			}
		}
		return null;
	}

	String get(String name, String otherwise) {
		String v = get(name);
		return v == null ? otherwise : v;
	}

	List<Part> all(String name) {
		List<Part> out = new ArrayList<Part>();
		for (Part p : parts) {
			if (p.name.equals(name)) {
				out.add(p);
			}
		}
		return out;
	}

	/** The first part with this name that carries a non-empty file, or null. */
	Part file(String name) {
		for (Part p : all(name)) {
			if (p.fileName != null && p.data.length > 0) {
				return p;
			}
		}
		return null;
	}

	boolean has(String name) {
		return get(name) != null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
