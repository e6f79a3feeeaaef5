package GarnoRio;

/** An FTP directory listing request (LIST) and the parser of its lines, in Unix "ls -l" or DOS form. */
public class ListCommand {
	String command = "LIST";

	/** The entry a listing line describes (path = dir + "/" + name), or null for other lines ("total 12"). */
	FtpEntry parse(String line, String dir) {
		String[] f = line.trim().split("\\s+");
		String prefix = dir.endsWith("/") ? dir : dir + "/";
		if (f.length >= 4 && f[0].matches("\\d\\d-\\d\\d-\\d\\d(\\d\\d)?")) {
			String name = nameAfter(line, 3);
			boolean isDir = f[2].equalsIgnoreCase("<DIR>");
			return new FtpEntry(name, prefix + name, isDir ? 0 : Long.parseLong(f[2]), f[0] + " " + f[1], isDir);
		}
		if (f.length >= 9 && f[0].length() == 10 && f[4].matches("\\d+")) {
			String name = nameAfter(line, 8);
			if (f[0].charAt(0) == 'l' && name.contains(" -> "))
				name = name.substring(0, name.indexOf(" -> "));
			return new FtpEntry(name, prefix + name, Long.parseLong(f[4]), f[5] + " " + f[6] + " " + f[7], f[0].charAt(0) == 'd');
		}
		return null;
	}

	/** The rest of the line after n fields (a name may hold spaces). */
	private static String nameAfter(String line, int n) {
		int i = 0;
		String s = line.trim();
		for (int k = 0; k < n; k++) {
			while (i < s.length() && !Character.isWhitespace(s.charAt(i)))
				i++;
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}
		return s.substring(i);
	}
}
