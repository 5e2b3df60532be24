/*
 * Percent-encodes a string one UTF-8 byte at a time, so a non-ASCII character becomes several
 * escapes.
 */
package QualaTix.com;

import java.nio.charset.StandardCharsets;

/**
 * RFC 3986 percent-encoding in UTF-8: only A-Z a-z 0-9 - . _ ~ stay as they are.
 */
public class Rfc3986 {
	public static String Encode(String value) {
		StringBuilder encoded = new StringBuilder();
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			// Masking gives values 128 to 255 for high bytes, and none of those is in the kept
			// set. For example, 问 becomes %E9%97%AE.
			char c = (char) (b & 0xff);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '.' || c == '_' || c == '~') {
				encoded.append(c);
			} else {
				encoded.append('%').append(String.format("%02X", b & 0xff));
			}
		}
		return encoded.toString();
	}
}
