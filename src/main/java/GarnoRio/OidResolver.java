package GarnoRio;

/** The OID of an S/MIME encryption or digest algorithm name; other text (an OID already) comes back as it is. */
class OidResolver {

	static String toOid(String name) {
		switch (name.toUpperCase().replace("-", "").replace("_", "")) {
			case "3DES": case "DESEDE": return "1.2.840.113549.3.7";
			case "DES": return "1.3.14.3.2.7";
			case "RC2": case "RC2CBC40": case "RC2CBC64": case "RC2CBC128": return "1.2.840.113549.3.2";
			case "RC4": return "1.2.840.113549.3.4";
			case "AES": case "AESCBC128": return "2.16.840.1.101.3.4.1.2";
			case "AESCBC192": return "2.16.840.1.101.3.4.1.22";
			case "AESCBC256": return "2.16.840.1.101.3.4.1.42";
			case "MD5": return "1.2.840.113549.2.5";
			case "SHA1": return "1.3.14.3.2.26";
			case "SHA224": return "2.16.840.1.101.3.4.2.4";
			case "SHA256": return "2.16.840.1.101.3.4.2.1";
			case "SHA384": return "2.16.840.1.101.3.4.2.2";
			case "SHA512": return "2.16.840.1.101.3.4.2.3";
			default: return name;
		}
	}
}
