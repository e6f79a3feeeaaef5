package GarnoRio;

import java.util.ArrayList;

/** A remoting user as GrantTableStore keeps it: host, user, password and database privileges. */
class UserAccount {
	private final String host;
	private final String user;
	private final String password;
	private final ArrayList<DbPrivilege> privileges = new ArrayList<DbPrivilege>();

	UserAccount(String host, String user, String password) {
		this.host = host;
		this.user = user;
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public void addPrivilege(DbPrivilege privilege) {
		privileges.add(privilege);
	}

	public DbPrivilege getPrivilege(int i) {
		return privileges.get(i);
	}

	public int getPrivilegeCount() {
		return privileges.size();
	}
}
