package weblogic.jdbc.wrapper;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Stand-in for the WebLogic server's BLOB wrapper, so that ci.adp.Query compiles and runs outside
 * that server. It wraps the driver's own BLOB; the real class comes with WebLogic and this one is
 * not packed into the war.
 */
public class Blob {

	private final java.sql.Blob vendorObj;

	public Blob(java.sql.Blob vendorObj) {
		this.vendorObj = vendorObj;
	}

	public Object getVendorObj() {
		return vendorObj;
	}

	/**
	 * The BLOB's bytes read as UTF-8 text.
	 */
	@Override
	public String toString() {
		try {
			return new String(vendorObj.getBytes(1, (int) vendorObj.length()), StandardCharsets.UTF_8);
		} catch (SQLException e) {
			return "";
		}
	}
}
