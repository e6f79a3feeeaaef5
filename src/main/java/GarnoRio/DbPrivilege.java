package GarnoRio;

/** A remoting user's privileges on one database. */
class DbPrivilege {
	private final String database;
	private boolean select, insert, update, delete;

	DbPrivilege(String database) {
		this.database = database;
	}

	public String getDatabase() {
		return database;
	}

	public boolean canSelect() {
		return select;
	}

	public boolean canInsert() {
		return insert;
	}

	public boolean canUpdate() {
		return update;
	}

	public boolean canDelete() {
		return delete;
	}

	public void setSelect(boolean v) {
		select = v;
	}

	public void setInsert(boolean v) {
		insert = v;
	}

	public void setUpdate(boolean v) {
		update = v;
	}

	public void setDelete(boolean v) {
		delete = v;
	}
}
