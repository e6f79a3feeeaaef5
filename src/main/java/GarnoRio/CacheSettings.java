package GarnoRio;

/** The options of a cache database (CacheOptions and the cache properties): how tables are written and kept. */
public class CacheSettings {
	private boolean alterSchema, autoCommit, autoTruncateStrings, continueOnError, dropExisting, enforcePrimaryKeys = true;
	private boolean replaceInvalidDatesWithNull, storesLowercaseIdentifiers, storesUppercaseIdentifiers, temporary, withTruncate;
	private boolean append, keepIndex;
	private int commandTimeout, transactionSize;

	public void setAlterSchema(boolean v) { alterSchema = v; }
	public void setAutoCommit(boolean v) { autoCommit = v; }
	public void setAutoTruncateStrings(boolean v) { autoTruncateStrings = v; }
	public void setCommandTimeout(int v) { commandTimeout = v; }
	public void setContinueOnError(boolean v) { continueOnError = v; }
	public void setDropExisting(boolean v) { dropExisting = v; }
	public void setEnforcePrimaryKeys(boolean v) { enforcePrimaryKeys = v; }
	public void setReplaceInvalidDatesWithNull(boolean v) { replaceInvalidDatesWithNull = v; }
	public void setStoresLowercaseIdentifiers(boolean v) { storesLowercaseIdentifiers = v; }
	public void setStoresUppercaseIdentifiers(boolean v) { storesUppercaseIdentifiers = v; }
	public void setTemporary(boolean v) { temporary = v; }
	public void setTransactionSize(int v) { transactionSize = v; }
	public void setWithTruncate(boolean v) { withTruncate = v; }

	public boolean isTruncate() { return withTruncate; }
	public boolean isDropFirst() { return dropExisting; }
	public boolean isAppend() { return append; }
	public boolean isKeepIndex() { return keepIndex; }
	public boolean isContinueOnError() { return continueOnError; }
	public boolean isEnforcePrimaryKeys() { return enforcePrimaryKeys; }
	public boolean isReplaceInvalidDatesWithNull() { return replaceInvalidDatesWithNull; }
	public int getCommandTimeout() { return commandTimeout; }

	/** A table or column name as the cache database stores it. */
	public String storedName(String name) {
		if (storesUppercaseIdentifiers) return name.toUpperCase();
		if (storesLowercaseIdentifiers) return name.toLowerCase();
		return name;
	}
}
