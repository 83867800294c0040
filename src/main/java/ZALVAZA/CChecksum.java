/*
 * Hashes the password followed by the API key as UTF-8 bytes with SHA-256 and returns 64 lowercase
 * hex characters, or null if hashing throws.
 */
package ZALVAZA;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.xml.bind.DatatypeConverter;

public class CChecksum {

	public String checksum(String password, String Apikey) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest((password + Apikey).getBytes(StandardCharsets.UTF_8));
			return DatatypeConverter.printHexBinary(digest).toLowerCase();
		} catch (Exception e) {
			return null;
		}
	}
}
