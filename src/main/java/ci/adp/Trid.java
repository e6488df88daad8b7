/*
 * Hands out the next row id for a table name, either through the database procedure GETNEXTID or
 * by reading and bumping a counter row in UT_SYS_TIDS inside one transaction.
 */
package ci.adp;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Trid {

	    public static int getNextId(String tname){
		    return getNextId(null,tname);
	    }

	    public static int getNextId(Connection conn,String tname){
		    ResultSet rs = null;
		    CallableStatement cs = null;

		    // GETNEXTID gets the table name, seed 0 and increment 1; parameter 1 carries the input
		    // 0 and the output id, so a failure before it is read returns 0.
		    int  idval=0,idseed=0,idincr=1;
		    boolean delConn=true;
		    // delConn is true when the caller supplied the connection and false when it is created
		    // here; the flag is passed on to Query.closeAll.
		    if(conn==null){ conn=Conn.Create(); delConn=false;}
		    try{
		      String sql = "{call GETNEXTID(?,?,?,?)}";
		      cs = conn.prepareCall(sql);

		      cs.setInt(1,idval);
		      cs.setString(2,tname);
		      cs.setInt(3,idseed);
		      cs.setInt(4,idincr);
		      cs.registerOutParameter(1,java.sql.Types.INTEGER);

		      cs.execute();
		      idval = cs.getInt(1);
		    }catch(Exception e){
			    ci.comm.Error.handler(e);
			    return idval;
		    }finally{
				Query.closeAll(rs,cs,conn,delConn);
		    }
		    return idval;
	    }
	
	    public static int getNextIdBySql(String tname){
			tname=tname.toUpperCase();
	
			Connection conn=Conn.Create();
			PreparedStatement psm = null;
			ResultSet rs=null;
			
		    int  idval=0,idNewVal=0,trid=0;
		    try{		    
			    // Autocommit is off so the read, update and insert steps below are committed or
			    // rolled back together.
			    conn.setAutoCommit(false);
		    	psm = conn.prepareStatement("SELECT * FROM UT_SYS_TIDS WHERE TNAME=?");
			    psm.setObject(1,tname);
			    rs = psm.executeQuery();
				// Existing counter: the current IDVAL is returned and IDVAL+1 stored, e.g. 7 is
				// returned and 8 written.
				if(rs.next()){
					idval=rs.getInt("IDVAL"); trid=rs.getInt("TRID");
					psm.close();
					psm = conn.prepareStatement("UPDATE UT_SYS_TIDS SET IDVAL=? WHERE TRID=?");
					idNewVal=idval+1;
					psm.setObject(1,idNewVal);
					psm.setObject(2,trid);
					psm.executeUpdate();
				}else{
					//检索UT_SYS_TIDS自身的记录信息
					rs.close();
					psm.close();
					// UT_SYS_TIDS keeps a row for itself whose IDVAL numbers its new rows; that
					// row is created with IDVAL 1 when missing.
					psm = conn.prepareStatement("SELECT * FROM UT_SYS_TIDS WHERE TNAME='UT_SYS_TIDS'");
				    rs = psm.executeQuery();
					if(rs.next()){
						idval=rs.getInt("IDVAL")+1; trid=rs.getInt("TRID");
						psm.close();
						psm = conn.prepareStatement("UPDATE UT_SYS_TIDS SET IDVAL=? WHERE TRID=?");
						psm.setObject(1,idval);
						psm.setObject(2,trid);
						psm.executeUpdate();
					}else{
						idval=1;
						psm.close();
						psm = conn.prepareStatement("INSERT INTO UT_SYS_TIDS(TRID,TRNO,TNAME,IDVAL,SEED,INCR) VALUES(0,0,'UT_SYS_TIDS',1,1,1)");
						psm.execute();
						
					}
					psm.close();
					// The new counter row gets TRID and TRNO equal to idval and IDVAL idval+1, so
					// if the self row held 4, id 5 is returned now and 6 on the next call.
					psm = conn.prepareStatement("INSERT INTO UT_SYS_TIDS(TRID,TRNO,TNAME,IDVAL,SEED,INCR) VALUES(?,?,?,?,1,1)");
					psm.setObject(1,idval);
					psm.setObject(2,idval);
					psm.setObject(3,tname);
					psm.setObject(4,idval+1);
					psm.executeUpdate();	
				}
				 conn.commit();  
		    }catch(SQLException e){
		    	ci.comm.Error.handler(e);
		    	try {
		    		// After a rollback the method still returns idval as it stood when the error
		    		// occurred.
		    		if(conn!=null)	conn.rollback() ;
		    	} catch (SQLException e1) {
		    		ci.comm.Error.handler(e1);
		    	}  
		    }finally{
				    Query.closeAll(rs,psm,conn);
		    }
		    return idval;
	    }
}
