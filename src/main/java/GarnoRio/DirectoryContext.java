package GarnoRio;

/** The directory (LDAP) whose attributes ModAttribute holds: whether its GUID and SID values travel as binary. */
interface DirectoryContext {
	boolean isGuidBinary();

	boolean isSidBinary();
}
