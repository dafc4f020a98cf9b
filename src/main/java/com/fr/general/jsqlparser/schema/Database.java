package com.fr.general.jsqlparser.schema;

import net.sf.jsqlparser.schema.MultiPartName;
import net.sf.jsqlparser.schema.Server;

/**
* Represents a database with a server (or a name in artificial cases), so it can have a multipart name (then representing a table on a server on a database)
*/
public final class Database  implements MultiPartName{
	/**
	 * Either part may be null; getFullyQualifiedName then leaves that part out.
	 */
	private Server server;
	private String databaseName;
	
    public Database(String databaseName) {
        setDatabaseName(databaseName);
    }
	
	public Database(Server server, String databaseName) {
	    setServer(server);
	    setDatabaseName(databaseName);
	}

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getFullyQualifiedName() {
		String name = "";
		if (server != null) {
			name += server.getFullyQualifiedName();
		}
		// The dot is added only when the server gave a non-empty name, so "srv" and "db" give
		// "srv.db" and a lone "db" gives "db".
		if (name.length() != 0) {
			name += ".";
		}
		if (databaseName != null) {
			name += databaseName;
		}
		return name;
	}

	public String getUnquotedName() {
		return MultiPartName.unquote(getFullyQualifiedName());
	}

	public String toString() {
		return getFullyQualifiedName();
	}
	
}
