/*
 * Builds a fixed 16-byte key and uses it to encode strings and to verify a license against a key.
 * fillDefaultKey always requests the scrambled form of the key material. checkLicense throws a
 * RuntimeException carrying a one-letter code when verification fails.
 */
package GarnoRio;

/**
 * Validates license strings against the built-in key.
 */
public class LicenseValidator extends LicenseBase
{
//#region Static Methods
    public static void fillKeyMaterial(byte[] buff, int encodeMode)
    {
        // Writes exactly 16 bytes from index 0, so buff must hold at least 16 bytes or an
        // ArrayIndexOutOfBoundsException is thrown.
        int buffPos = 0;
        buff[buffPos++] = (byte)'K';
        buff[buffPos++] = (byte)'E';
        buff[buffPos++] = (byte)'Y';
        buff[buffPos++] = (byte)'_';
        buff[buffPos++] = (byte)'P';
        buff[buffPos++] = (byte)'L';
        buff[buffPos++] = (byte)'A';
        buff[buffPos++] = (byte)'C';
        buff[buffPos++] = (byte)'E';
        buff[buffPos++] = (byte)'H';
        buff[buffPos++] = (byte)'O';
        buff[buffPos++] = (byte)'L';
        buff[buffPos++] = (byte)'D';
        buff[buffPos++] = (byte)'E';
        buff[buffPos++] = (byte)'R';
        buff[buffPos++] = (byte)'_';

        // Any nonzero encodeMode scrambles the buffer in place; 0 leaves the plain bytes.
        if (encodeMode != 0)
        {
            scrambleKey(buff, (byte)'X', (byte)(65));
        }

    }

    public static void fillDefaultKey(byte[] buff) {
		fillKeyMaterial(buff, 1 );
	}

	public static String encodeString(String base) {
        byte[] buff = new byte[16];
        fillDefaultKey(buff);
        
        return encodeBytes(getBytes(base), null, buff);
	}
	
	public static void checkLicense(String lic, String key) throws Exception
	{
        byte[] buff = new byte[16];
        fillDefaultKey(buff);

        // A result of 0 means the license verified; any other value is turned into an error.
        int res = LIC_VERSIG(getBytes(lic), null, getBytes(key), buff);
		if (res != 0) 
		{
			// The code letter is 65 + res as a char, so res 1 gives B and res 2 gives C.
			String sMsg = "Could not find a valid license for using Acme Integration Host.  To obtain a trial license, please visit www.vendor.example or email support@vendor.example."
					+ " [code: " + (char)(65 + res) + "].";
			throw new RuntimeException(sMsg);
        }
    }
//#endregion
}
