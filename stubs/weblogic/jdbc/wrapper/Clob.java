package weblogic.jdbc.wrapper;

import java.io.Reader;
import java.sql.SQLException;

/**
 * Stand-in for the WebLogic server's CLOB wrapper, so that ci.adp.Query compiles and runs outside
 * that server. It wraps the driver's own CLOB; the real class comes with WebLogic and this one is
 * not packed into the war.
 */
public class Clob {

	private final java.sql.Clob vendorObj;

	public Clob(java.sql.Clob vendorObj) {
		this.vendorObj = vendorObj;
	}

	public Reader getCharacterStream() throws SQLException {
		return vendorObj.getCharacterStream();
	}
}
