package ZALVAZA;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.xml.bind.DatatypeConverter;

public class CChecksum {

	/**
	 * Returns the lowercase hex SHA-256 of password followed by Apikey as UTF-8 bytes, or null if
	 * hashing throws.
	 */
	public String checksum(String password, String Apikey) {
		String str_allcombine;
		try {
			str_allcombine = password + Apikey;
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest(str_allcombine.getBytes(StandardCharsets.UTF_8));
			String sha256 = DatatypeConverter.printHexBinary(digest).toLowerCase();
			return sha256;
		} catch (Exception e) {
			return null;
		}
	}
}
