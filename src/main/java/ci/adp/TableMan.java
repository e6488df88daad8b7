/*
 * Applies a form post to one database table through the Table and DataRow classes. process reads
 * hidden fields to get the table name, edit mode and row id, then calls insert, delete or update.
 * insert and update walk the table's columns, read request parameters named TABLE.COLUMN, join
 * repeated values with commas and convert the text by the column's java.sql.Types code before
 * setting it on the row and calling table.update(). updateClob writes one column directly with a
 * prepared statement.
 */
package ci.adp;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class TableMan extends Table
{
	/**
	 * Holds the table name last passed to process(request, ciDataTable); the one-argument process
	 * leaves it unchanged.
	 */
	public String CiDataTableId="";
	public static TableMan create()
	{
		return new TableMan();
	}
	/**
	 * newDataRow
	 * @return DataRow
	 * @see ci.adp.Table#newDataRow()
	 */
	@Override
	public DataRow newDataRow() {
		return super.newDataRow();
	}
	
	
	/**
	 * insert
	 * @param request
	 * @param ciDataTable
	 * @param ciTrid
	 * @return
	 */
	public boolean insert(final HttpServletRequest request,final String ciDataTable,final int ciTrid)throws ParseException
	{
		DataRow row = null;

		// A Table already stored as a request attribute under the table name is reused, and its
		// first row receives the values; otherwise a fresh Table gets a new empty row.
		Table table = (Table)request.getAttribute(ciDataTable);

		if(table==null){
			table = new Table(ciDataTable);
			row = table.newDataRow();
		}else{
			row = table.getDataRowByIndex(0);
		}

		for(int i=0;i<table.Cols.length;i++){
			String sCiColName = table.Cols[i];
			sCiColName=sCiColName.toUpperCase();
			// Column names are upper-cased before lookup, so form fields must be upper case after
			// the dot, e.g. UT_DOC.TITLE for column title of table UT_DOC.
			String[] v = request.getParameterValues(ciDataTable+"."+sCiColName);

			if(v==null) continue;

			// 多个同名参数以逗号连接
			String sCiColValue="";
			// A separator is added only once something has accumulated, so values ["a","b"] give
			// "a,b" while ["","b"] give "b"; update joins them differently and gives ",b" for the
			// latter.
			for(int j=0;j<v.length;j++){
				if(!sCiColValue.equals("")) sCiColValue+=",";
				sCiColValue+=v[j];
			}

			Object objColVal = sCiColValue;

			int iColType = table.ColTypes[i];

			if(iColType==Types.VARCHAR){
				objColVal = sCiColValue;
				row.setValue(sCiColName,objColVal);
			}else if(iColType==Types.INTEGER){
				// An empty string stores null; non-numeric text makes Integer.valueOf throw
				// NumberFormatException, which propagates out of insert and process.
				objColVal =sCiColValue.equals("")?null:Integer.valueOf(sCiColValue);
				row.setValue(sCiColName,objColVal);
			}else if(iColType==Types.NUMERIC){
				objColVal =sCiColValue.equals("")?null:new java.math.BigDecimal(sCiColValue);
				row.setValue(sCiColName,objColVal);
			}else if(iColType==Types.DATE){
				// java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
				// IllegalArgumentException for anything else, including an empty value.
				objColVal =java.sql.Date.valueOf(objColVal.toString());
				row.setValue(sCiColName,objColVal);	
			}else if(iColType==Types.TIMESTAMP){
				// Empty timestamp text leaves the column untouched; text matching neither pattern
				// of converData is printed as a stack trace and also left unset.
				if(objColVal!=null&&!"".equals(objColVal)&&objColVal!=null){
					try {
						if(!"".equals(objColVal))
							row.setValue(sCiColName,converData(objColVal.toString()));	
					}catch (Exception e) {e.printStackTrace();}
				}
			}else if(iColType==Types.CLOB){
					if(objColVal!=null) { row.setValue(sCiColName,objColVal); }
			}else{
				if(objColVal!=null){ row.setValue(sCiColName,objColVal); }
			}
		}
		// A return value of 0 from table.update() is treated as success.
		if(table.update()==0) return true; else return false;
	}


	// 先按带时间的格式解析，失败时按纯日期格式解析
	public static Date converData(String dateString) throws ParseException{

		Date  date=null;
		// Formatters are built on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			date=dateTimeFormat.parse(dateString);
		} catch (Exception e) {

			// A date-only string fails the first pattern and is parsed here as midnight of that
			// day; if this also fails, ParseException reaches the caller.
			date=dateFormat.parse(dateString);
		}
		return date;
	}


	
	/**
	 * delete
	 * @param request
	 * @param ciDataTable
	 * @param ciTrid
	 * @return
	 */
	public boolean delete(final HttpServletRequest request,final String ciDataTable,int ciTrid)
	{
		// Only ciTrid is used; the boolean comes straight from deleteRowById.
		Table table = new Table(ciDataTable);
		return table.deleteRowById(ciTrid);
	}
	/**
	 * update
	 * @param request
	 * @param ciDataTable
	 * @param ciTrid
	 * @return
	 */
	public boolean update(final HttpServletRequest request,final String ciDataTable,int ciTrid)
	{
		Table table = new Table(ciDataTable);
		//根据ci_trid得到一行对象
		DataRow row = table.queryDataRow(ciTrid);
		// No row for this trid means nothing is written and false is returned.
		if(row==null) return false;
		for(int i=0;i<table.Cols.length;i++){
			//得到列名
			String sCiColName = table.Cols[i];
			sCiColName=sCiColName.toUpperCase();
			
			//得到jsp页面指定列的值
			String[] v = request.getParameterValues(ciDataTable+"."+sCiColName);

			if(v==null) continue;
			String	 sCiColValue="";
			for(int j=0;j<v.length;j++){
				sCiColValue+=v[j]+",";
			}
			// Strips the trailing comma appended after the last value.
			sCiColValue=sCiColValue.substring(0, sCiColValue.length()-1);

			Object objColVal = sCiColValue;
			if(objColVal==null) continue;
			int iColType = table.ColTypes[i];

			if(iColType==Types.VARCHAR){
				row.setValue(sCiColName,objColVal);
			}else if(iColType==Types.INTEGER){
				objColVal =sCiColValue.equals("")?null:Integer.valueOf(sCiColValue);
				row.setValue(sCiColName,objColVal);
			}else if(iColType==Types.NUMERIC){
				objColVal =sCiColValue.equals("")?null:new java.math.BigDecimal(sCiColValue);
				row.setValue(sCiColName,objColVal);
			}else if(iColType==Types.DATE){
				objColVal =java.sql.Date.valueOf(objColVal.toString());
				row.setValue(sCiColName,objColVal);	
			}else if(iColType==Types.TIMESTAMP){
				if(objColVal!=null&&!"".equals(objColVal)&&objColVal!=null){
					try {
						if(!"".equals(objColVal))
							row.setValue(sCiColName,converData(objColVal.toString()));	
					}catch (Exception e) {e.printStackTrace();}
				}
			}else if(iColType==Types.CLOB){
					row.setValue(sCiColName,objColVal);
			}else{
				if(objColVal!=null){ row.setValue(sCiColName,objColVal); }
			}
		}
		
		if(table.update()==0) return true; else return false;
	}


	/**
	 * process
	 * @param request
	 * @return
	 */
	public boolean process(final HttpServletRequest request)
	{
		boolean result = false;
		// The edit mode is read with the table name as posted, the trid after upper-casing: for
		// table ut_doc the fields are hidden_ut_doc_CiEditMode and hidden_UT_DOC_CiTrid.
		String ciDataTable = request.getParameter("hidden_CiDataTable");
		String ciEditMode = request.getParameter("hidden_"+ciDataTable+"_CiEditMode");
		ciDataTable=ciDataTable.toUpperCase();
		// parseInt throws NumberFormatException when the trid field is missing or not numeric,
		// even for Insert, which receives ciTrid but does not use it.
		int ciTrid =Integer.parseInt(request.getParameter("hidden_"+ciDataTable+"_CiTrid"));

		if(ciEditMode.equals("Insert")){
			try {
				result = insert(request,ciDataTable,ciTrid);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Modes are compared case-sensitively; any other value leaves result false.
		if(ciEditMode.equals("Delete")) result = delete(request,ciDataTable,ciTrid);
		if(ciEditMode.equals("Update")) result = update(request,ciDataTable,ciTrid);
		return result;
	}

	/**
	 * Note:按指定的表标识处理表格更新
	 * @param request
	 * @param ciDataTable
	 * @return boolean
	 */
	public boolean process(final HttpServletRequest request,String ciDataTable){
		boolean result = false;
		CiDataTableId=ciDataTable;

		// Both hidden field names are built from ciDataTable exactly as passed, with no case
		// change.
		String ciEditMode = request.getParameter("hidden_"+ciDataTable+"_CiEditMode");
		ciDataTable.toUpperCase();

		int ciTrid =Integer.parseInt(request.getParameter("hidden_"+ciDataTable+"_CiTrid"));

		if(ciEditMode.equals("Insert")){
			try {
				result = insert(request,ciDataTable,ciTrid);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if(ciEditMode.equals("Delete")) result = delete(request,ciDataTable,ciTrid);
		if(ciEditMode.equals("Update")) result = update(request,ciDataTable,ciTrid);
		return result;
	}

	/**
	 * Closes the writer if present; an IOException from close goes to the shared error handler
	 * instead of the caller.
	 */
	void closeWriter(Writer outStream){
	    if(outStream != null) {
	      try {
	    	  outStream.close();
	      }catch(IOException ex){
	    	  ci.comm.Error.handler(ex); 
	      }
	      outStream = null;
	    }
	}

	/**
	 * 更新CLOB字段    
	 * @param id
	 * @param col
	 * @param content
	 * @param ciDataTable
	 * @return void
	 */
	public void  updateClob(int id,Object col,Object content,String ciDataTable){
		if(content==null||content.equals("")){
			content="  ";
		}
	    Connection conn=Conn.Create();
	    PreparedStatement psm=null;
	    ResultSet rs=null;
		try {
			// Table, column and id are formatted into the SQL text; only the content is a bind
			// parameter, sent as bytes in the platform default charset from String.getBytes().
			psm = conn.prepareStatement(String.format("UPDATE %s set %s=? WHERE TRID=%d", ciDataTable,col,id));
			String 	contentStr=content.toString();
			psm.setBytes(1, contentStr.getBytes());
			psm.executeUpdate();
			psm.clearParameters();
			psm.close();
		} catch (Exception e) {
			// Failures print the table, trid and column, then go to the error handler; the method
			// reports nothing to its caller.
			System.out.println(String.format("ERROR_SetClobValue: tableName:%s, trid:%d, colName:%s", ciDataTable,id,col));
			ci.comm.Error.handler(e);return;
		}finally{ Query.closeAll(rs,psm,conn);}
	}
}
