/*
 * Keeps an in-memory copy of one database table and writes its changes back. select runs a query
 * and fills the parallel arrays Cols, ColTypes and ColLens from the result set metadata, puts the
 * values in Rows and marks every row "O". Reads go through getValue* by column name or index.
 * setValue and newDataRow change a row's state, and update() or the DataRow methods turn those
 * states into INSERT, UPDATE or DELETE statements keyed on the TRID column. Each SQL string is
 * built with String.format from Name and caller text, and each connection comes from Conn.Create
 * and is released through Query.closeAll.
 */
package ci.adp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * 表格类
 * 描述 所有的表对表对象的封装
 */
public class Table {
    
	//表格的名称
	public String Name;
	//表格的行数据
	public  Object[][] Rows=new Object[0][0];
	//表格行的状态数据 "O" 原始, "N" 新增, "E" 修改, "D" 删除
	public  Object[] States=new String[0];
	/**
	 * 字段的集合
	 */
	public  String[] Cols=new String[0];
	/**
	 * 字段的类型
	 */
    public  int[] ColTypes=new int[0];
    /**
	 * 字段的长度
	 */
    public  int[] ColLens=new int[0];
    
    /**
     * Both factories only delegate to Table(String), so they behave exactly like that constructor.
     */
    public static Table create(String tableName)
    {
    	return new Table(tableName);
    }
    
    public Table()
    {

    }
    
    public static Table getInstance(String tableName)
    {    	
    	return new Table(tableName);
    }
        
    /**
     * 构造函数
     * @param tableName 表格名称
     */
	public Table(String tableName)   
	{
		// A null or empty name leaves Name null, Cols and Rows empty, and runs no query.
		if(tableName==null||"".equals(tableName))
		{
			return;
		}
	    
		Name=tableName.toUpperCase();
		// The TRID<0 condition still fills Cols, ColTypes and ColLens from the metadata, while
		// Rows holds only rows whose TRID is negative.
		selectWhere("TRID<0");
	}
	
	public Table(String tableName,boolean isSelectAllRows)
	{		
		// Unlike the one-argument constructor, an empty name passes this check and is used as it
		// stands.
		if(tableName==null)
		{
			return;
		}
	    
		Name=tableName.toUpperCase();
		// When false, no query runs and Cols stays empty, so every name lookup returns -1 until a
		// select is made.
		if(isSelectAllRows)
			select();
	}
	
	/**
	 * 配置表格的名称（字符串）
	 * @param tableName
	 */
	public void setTableName(String tableName)
	{
	    // Unlike the constructors, the name is stored without upper-casing.
	    Name=tableName;	
	}
	
	/**
	 * 根据条件来来查询表
	 * @param where
	 * @return
	 */
	public Table getTableWhere(String where)
	{
		// Returns a separate Table from Query.select; this object's Rows and States are left
		// untouched, and where goes into the SQL as written.
		return Query.select(String.format("SELECT * FROM %s WHERE %s ",Name,where),Name);
	}
	
	/** 根据条件来来查询表
	 * @param where
	 * @param pObjects
	 * @return
	 */
	public Table getTableWhere(String where,Object[] pObjects)
	{
		// Placeholders in where are bound from pObjects.
		return Query.select(null,String.format("SELECT * FROM %s WHERE %s ",Name,where),pObjects,Name);
	}
	

	public Object getValue(int rowIndex, String colName)
	{	
		// An unknown column gives index -1, and the array access then throws
		// ArrayIndexOutOfBoundsException.
		colName=colName.toUpperCase();
		int colIndex=getColIndex(colName);
	    return Rows[rowIndex][colIndex];
	}
	
	public String getValueStr(int rowIndex, String colName)
	{	
		colName=colName.toUpperCase();
		int colIndex=getColIndex(colName);
		
		return getValueStr(rowIndex,colIndex,"");
	}
	
	public String getValueStr(int rowIndex, int colIndex)
	{			    
	    return getValueStr(rowIndex,colIndex,"");
	}
	
	public String getValueStr(int rowIndex, int colIndex,String defValue)
	{
		// -1 is what getColIndex returns for an unknown column, so a missing column and a null
		// cell both yield defValue.
		if(colIndex==-1)
		{
			return defValue;
		}
		
		Object obj=Rows[rowIndex][colIndex];
		if(obj==null)
		{
			return defValue;
		}
		else
		{
			return obj.toString();
		}
	    
	}
	
	public int getValueInt(int rowIndex,String colName)
	{		
		colName=colName.toUpperCase();
		int colIndex=getColIndex(colName);		
		
		// Both a missing column and a null cell come back as -1.
		return getValueInt(rowIndex,colIndex,-1);
	}
	
	public int getValueInt(int rowIndex,String colName,int defValue)
	{		
		colName=colName.toUpperCase();
		int colIndex=getColIndex(colName);		
		
		return getValueInt(rowIndex,colIndex,defValue);
	}
		
	
	public int getValueInt(int rowIndex, int colIndex)
	{		
		
		return getValueInt(rowIndex,colIndex,-1);
	}
	
	public int getValueInt(int rowIndex, int colIndex,int defValue)
	{
		    if(colIndex==-1)
		    {
		    	return defValue;
		    }
		    
		    Object  obj=Rows[rowIndex][colIndex];
		    if(obj==null)
		    {
		    	return defValue;
		    }
		    else
		    {
		      // The cell is parsed through its text, so a value such as 3.5 throws
		      // NumberFormatException.
		      return Integer.parseInt(obj.toString());
		    }
	}
	
    public Date getValueDate(int rowIndex,String colName) throws ParseException
    {
	    colName=colName.toUpperCase();
	    int colIndex=getColIndex(colName);		
	    if(colIndex==-1)
	    {
	    	return null;
	    }
	    Object obj=Rows[rowIndex][colIndex];
	    if(obj==null)
	    {
	    	return null;
	    }
	    
	    // parse reads from the start of the text, so a value with a trailing fraction of seconds
	    // still parses, while one without the time part throws ParseException.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    
	    return sdf.parse(obj.toString());

    }
    
    /**
     * This overload has no -1 check, so the column index must be valid.
     */
    public Date getValueDate(int rowIndex,int colIndex) throws ParseException
    {
	    Object obj=Rows[rowIndex][colIndex];
	    
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
	    if(obj==null)
	    	return null;
	    else
		return sdf.parse(obj.toString());
    }
    
    public Date getValueDate(int rowIndex,int colIndex,Date defValue) throws ParseException
    {
	    Object obj=Rows[rowIndex][colIndex];
	    if(obj==null)
	    {
	    	return defValue;
	    }    
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	    
	    return sdf.parse(obj.toString());
    }
    
    /**
     * 
     * @param rowIndex 行索引
     * @param colName 字段名称
     * @param value 值
     * @return
     */
	public int setValue(int rowIndex,String colName,Object value)
	{		
	    colName=colName.toUpperCase();
		int colIndex=getColIndex(colName);
		// An unknown column leaves both the row and its state unchanged and returns -1.
		if(colIndex==-1)
		{
			return -1;
		}
		setValue(rowIndex,colIndex,value);
		return colIndex;
	}

    /**
     * 设置行指定列的值
     * @param rowIndex 行索引
     * @param colIndex 列索引
     * @param value 值
     */
	public void setValue(int rowIndex, int colIndex, Object value)
	{
	    Rows[rowIndex][colIndex] = value;  
	    // The state is overwritten with "E" whatever it was before, so update() will send this row
	    // as an UPDATE.
	    States[rowIndex]="E";
	}
    	    
	
	public boolean updateDataRow(DataRow row)
	{
		// "N" rows go to insertDataRow; for any other state the row is compared with the stored
		// copy, and afterwards the state becomes "O" even if the write failed.
		if(States[row.rowIndex].equals("N"))
			return insertDataRow(row);
		
		boolean result=updateRow(Rows[row.rowIndex]);		
		States[row.rowIndex]="O";
		return result;
	}
	
	public boolean insertDataRow(DataRow row)
	{
		boolean result=insertRow(Rows[row.rowIndex]);		
		States[row.rowIndex]="O";		
		return result;
	}
	
	public boolean deleteDataRow(DataRow row)
	{
		if(row==null)
			return false;
		
		// deleteRow also removes the row from Rows and States, so indexes held by other DataRow
		// objects may no longer point at the same row.
		boolean result=deleteRow(Rows[row.rowIndex]);		
		return result;
	}
	
	
	public boolean updateRow(Object[] row)
	{
		if(row==null)
		{
			return false;
		}
		
		int id=getRowId(row);
		// The current database copy is read by TRID so that only changed columns are written; if
		// it is missing, nothing is sent.
		Object[] thisTableRow=Query.selectRow(Name, id);
		if(thisTableRow==null)
		{
			return false;
		}
		
		String sql="";
		ArrayList<Object> aparams = new ArrayList<Object>();
		for(int j = 0; j < Cols.length&&j<thisTableRow.length; j++)
	    {
			// Null in-memory values are never written. Example: with Cols [TRID,TRNO,NAME], row
			// [7,1,"b"] and stored [7,1,"a"], the SQL is "update T set  NAME=?  where TRID=7" with
			// the single parameter "b".
			if(row[j] != null)
			{
			   if(thisTableRow[j] != null&&row[j].equals(thisTableRow[j]))
			   {
				   continue;
			   }
			   if(!sql.equals(""))
			   {
			       sql+=",";
			   }
			   sql+=String.format(" %s=? ", Cols[j]);
			   aparams.add(row[j]);
            }
	    }
	 	
		// When no column differs, no statement runs and the result is false.
		if(sql.equals(""))
		{
			return  false;
		}
		boolean result=false;
		Connection conn=Conn.Create();		
		PreparedStatement statement=null;
		Object[] params = aparams.toArray();
		try
		{
			// The id is formatted into the SQL as text, while the changed values are bound as
			// parameters.
			sql=String.format("update %s set %s where TRID=%d",Name,sql,id);
			
			statement=conn.prepareStatement(sql);
			Query.setParams(statement, params);
			statement.execute();
			result=true;
		}
		catch (Exception e) {				
			ci.comm.Error.handler(e);
			System.out.println("ERROR_DELETEDATAROW_SQL:"+sql);	
		}
		finally
		{
			
			Query.closeAll(null, statement, conn);			
		}
		
		return result;		
	}	
	
	
	//向table中插入一行
	public boolean insertRow(Object[] row)
	{
		boolean result=false;
		
		if(row == null)
		{
			return result;
		}
		
		String vals   ="";
		String cols   ="";
		ArrayList<Object> aparams = new ArrayList<Object>();
		
		for(int i=0;i<Cols.length;i++)
		{			
            // Null cells and the TABLEROWNUM column are left out of the column list, so the
            // database supplies their values.
            if(row[i]== null||Cols[i].toUpperCase().equals("TABLEROWNUM"))
            {
                continue;
            }		
			// cols starts as the literal "", so this reference test is true only until the first
			// column has been appended.
			if(cols != "")
			{
				cols += ",";
			}
			
			cols+=Cols[i];
			
			if(vals != "")
			{
				vals += ",";
			}
		
			vals +="?";
			aparams.add(row[i]);
			
		}
		
		// A row whose cells are all null produces no INSERT and returns false.
		if(cols.equals("")||vals.equals(""))
	    {
			return false;
	    }
	    
	    Connection conn=Conn.Create();
	    
		PreparedStatement statement=null;
	    
		String sql="";
		Object[] params = aparams.toArray();
		
	    try
	    {
		    sql=String.format("insert into %s(%s) values(%s)",Name,cols,vals);
		    
	    	statement=conn.prepareStatement(sql);
			Query.setParams(statement, params);
			statement.execute();
			
			result=true;
	    }
	    catch (SQLException e) {				
			ci.comm.Error.handler(e);				
			System.out.println("ERROR_INSERTROW_SQL:"+sql);
	    }
	    finally
	    {
	    	Query.closeAll(null, statement, conn);
	    }
	    		
		return result;
	}
	
	public boolean deleteRowById(int id)
	{
		return Query.execute(String.format("DELETE FROM %s WHERE TRID=%d",Name,id));		
	}
	
	public boolean deleteRowByWhere(String where)
	{
		// The where text is inserted unbound, so it must be valid SQL on its own.
		return Query.execute(String.format("DELETE FROM %s WHERE %s",Name,where));		
	}
	
	public boolean deleteRowByWhere(String where,Object[] params)
	{
		return Query.execute(String.format("DELETE FROM %s WHERE %s",Name,where),params);		
	}
	
	public boolean deleteRow(Object[] row)
	{
		if(row==null)
		{
			return false;
		}
	    
		int id=getRowId(row);
		// The in-memory removal below runs even when the database delete fails, and it drops every
		// row that has this TRID, not only the one passed in.
		boolean result=deleteRowById(id);
		
		ArrayList<Object> rows=new ArrayList<Object>();
		ArrayList<Object> states=new ArrayList<Object>();	
		int colIndex=getColIndex("TRID");
		for(int i=0;i<Rows.length;i++)
		{
			int rowId=Query.getInt(Rows[i][colIndex]);			
			if(rowId!=id)
			{			
				rows.add(Rows[i]);
				states.add(States[i]);
			}						
		}
		
		setRows(rows);										
		
		States=states.toArray();
		
		return result;
	}
	
	//更新表格中有变化的行
	public int update()
	{		
		int result=0;
		ArrayList<Object> rows=new ArrayList<Object>();
		ArrayList<Object> states=new ArrayList<Object>();
		for(int i=0;i<States.length;i++)
		{
			// "O" rows are kept as they are, "N" and "E" rows are written and reset to "O", and
			// "D" rows are deleted in the database but kept in Rows with state "D". The == tests
			// compare references against the literals this class stores.
			if(States[i]=="O")
			{
				rows.add(Rows[i]);
				states.add("O");				
			}
			else if(States[i]=="N")
			{
				insertRow(Rows[i]);
				rows.add(Rows[i]);
				states.add("O");				
			}			
			else if(States[i]=="E")
			{
				updateRow(Rows[i]);
				rows.add(Rows[i]);
				states.add("O");				
			}
			if(States[i]=="D")
			{
				deleteRowById(getRowId(Rows[i]));			
				rows.add(Rows[i]);
				states.add("D");				
			}
		}
		
		setRows(rows);
		States=states.toArray();			
		
		return result;
	}
	
	int getRowId(Object[] row)
	{
	   // TRID must be present and hold integer text, or parsing throws.
	   int colIndex = getColIndex("TRID");
	   return Integer.parseInt(row[colIndex].toString());
	}
	
	
	int getRowNo(Object[] row)
	{
	   int colIndex = getColIndex("TRNO");
	   String rowNo = "";
	   // A null TRNO counts as row number 1.
	   if( row[colIndex] == null ) {	
		    rowNo = "1";
	   } 
	   else {
		   rowNo = row[colIndex].toString();
	   }
	   return Integer.parseInt(rowNo);
	}
		
	public int getColIndex(String colName)
	{	
		// Matching ignores case and stops at the first match; -1 means the column is absent.
		colName=colName.toUpperCase();
		
		int colIndex=-1;
		for(int i=0;i<Cols.length;i++)
		{
			String cName=Cols[i].toUpperCase();
			if(cName.equals(colName))
			{
				colIndex=i;
				break;
			}
		}
		return colIndex;
	}
	
	public int getRowIndex(int id)
	{
		int colIndex=getColIndex("TRID");
		
		int rowIndex=-1;
		for(int i=0;i<Rows.length;i++)
		{
			// Query.getInt converts each TRID cell before comparing; the first match wins and -1
			// means no row has this id.
			if(Query.getInt(Rows[i][colIndex])==id)
			{
			   rowIndex=i;
			   break;
			}
		}
		return rowIndex;
	}
	
	public void setRows(ArrayList<Object> rows)
	{	
		// Every row is copied into a fresh array of Cols.length cells, so a source row shorter
		// than Cols leaves nulls at the end and a longer one throws.
		Rows=new Object[rows.size()][Cols.length];
		for(int i=0;i<rows.size();i++)
		{
			Object[] vals=(Object[])rows.get(i);
			for(int j=0;j<vals.length;j++)
			{
				Rows[i][j]=vals[j];
			}
		}
	}
		
	public DataRow newDataRow()
	{
		Object[] vals=new Object[Cols.length];
		// The first two columns by position both get the same id from Trid.getNextId(Name).
		vals[0]=Trid.getNextId(Name);
		vals[1]=vals[0];
	    
	    ArrayList<Object> rows=new ArrayList<Object>();
		rows.addAll(Arrays.asList(Rows));
		rows.add(vals);
		
		setRows(rows);
		rows.clear();
        // The same list is reused to grow States by one "N" entry, so States stays the same length
        // as Rows.
        rows.addAll(Arrays.asList(States));
		rows.add("N");		
		States=rows.toArray();								
		
		DataRow row=new DataRow(this,Rows.length-1);
		 row.setValue("UUID", UUID.randomUUID().toString().replaceAll("-", ""));
		// 空字段按类型填入默认值
		for(int i=0;i<Cols.length;i++)
		{			
		    Object obj=row.getValue(i);
			// Empty strings count as unset too. Numeric types get -1, VARCHAR and CHAR get "", and
			// DATE and TIMESTAMP get the current time; other types stay null.
			if(obj==null ||obj.equals(""))
			{				
				if(ColTypes[i]==java.sql.Types.NUMERIC )
	                row.setValue(i, -1);
	            
	            if(ColTypes[i]==java.sql.Types.INTEGER)
	                row.setValue(i, -1);
	            
				else if(ColTypes[i]==java.sql.Types.VARCHAR)
				{
					row.setValue(i, "");
				}
				else if(ColTypes[i]==java.sql.Types.DATE)
				{
					row.setValue(i, new Date());					 
				}
				else if(ColTypes[i]==java.sql.Types.TIMESTAMP)
				{
					row.setValue(i, new Date());					 
				}
				else if(ColTypes[i]==java.sql.Types.CHAR)
				{
					row.setValue(i, "");					 
				}					
				else if(ColTypes[i]==java.sql.Types.DECIMAL)
				{
					row.setValue(i, -1);					
				}
				else if(ColTypes[i]==java.sql.Types.BIGINT)
				{
					row.setValue(i, -1);					
				}
				else if(ColTypes[i]==java.sql.Types.FLOAT)
				{
					row.setValue(i, -1);					
				}
			}
		}
		
		return row;
	}
	
	public DataRow appendDataRow()
	{
		Object[] vals=new Object[Cols.length];
		// The first two columns get the current row count, which is the new row's index: with 3
		// rows both become 3. The state is "O", so update() never writes this row.
		vals[0]=Rows.length;
		vals[1]=vals[0];
	    
	    ArrayList<Object> rows=new ArrayList<Object>();
		rows.addAll(Arrays.asList(Rows));
		rows.add(vals);
		
		setRows(rows);
		rows.clear();
        rows.addAll(Arrays.asList(States));
		rows.add("O");		
		States=rows.toArray();								
		
		DataRow row=new DataRow(this,Rows.length-1);
		return row;
	}
	
	
	public void clearStates()
	{	
		// Every row becomes "O", so any pending N, E or D marks are dropped.
		States=new String[Rows.length];
		for(int i=0;i<Rows.length;i++)
		{
			States[i]="O";
		}
	}
	
	
	public DataRow getDataRowById(int id)
	{	    		
		int colIndex=getColIndex("TRID");
		for(int i=0;i<Rows.length;i++)
		{
			int rowId=Query.getInt(Rows[i][colIndex]);			
			// Returns the first row whose TRID equals id, or null when none does.
			if(rowId==id)
			{				
				return new DataRow(this,i);
			}				
		}
		return null;
	}
	
	
	public DataRow getDataRowByIndex(int rowIndex)
	{
		if(rowIndex<0||rowIndex>=Rows.length)
	      {
			return null;
		  }
		  return new DataRow(this,rowIndex);
	}
		
	
	public int select()
	{		
		// With no where clause, every row is loaded in TRNO order.
		return select(null,String.format("SELECT * FROM %s ORDER BY TRNO",Name),null);		
	}
	
	public int select(String sql)
	{		
		return select(null,sql,null);		
	}
	
	public int select(String sql,Object[] params)
	{		
		return select(null,sql,params);		
	}
	
    
	//查询数据 返回行数
	public int select(Connection conn,String sql,Object[] params)
	{
		// The flag tells Query.closeAll whether the connection came from the caller or was opened
		// here.
		boolean isExtConn = true;
	    if(conn==null)
	    {
	    	conn=Conn.Create();
	    	isExtConn = false;
	    }
	    	    
	    PreparedStatement statement=null;
	    ResultSet resultSet=null;
	    
	    ArrayList<Object> rows=new ArrayList<Object>();
	    
	    try
	    {
	    	statement=conn.prepareStatement(sql);
			Query.setParams(statement, params);
			resultSet = statement.executeQuery();
            
			ResultSetMetaData rsmd = resultSet.getMetaData();
	        int columnCount = rsmd.getColumnCount();
	    
	        // Column metadata is replaced on every call; names are upper-cased and ColLens takes
	        // the precision.
	        Cols=new String[columnCount];
		    ColTypes=new int[columnCount];
	        ColLens=new int[columnCount];
	        
		    for(int i=0;i<Cols.length;i++)	    
			{
		    	String colName=rsmd.getColumnName(i+1);
			    colName=colName.toUpperCase();
			    Cols[i]=colName;
			    ColTypes[i]=rsmd.getColumnType(i+1);
			    ColLens[i]=rsmd.getPrecision(i+1);
			}
            
		  	    
		    while(resultSet.next())                 
		    {
		    	Object[] vals=new Object[Cols.length];
		    	for(int i = 0; i < vals.length; i++)
		    	{
		    		vals[i]=resultSet.getObject(i+1);
		    	}
		    	rows.add(vals);
		    }
	    }
	    catch (SQLException e) {			
			ci.comm.Error.handler(e);	
			System.out.println("ERROR_TABLE_SQL:"+sql);
            if(params!=null)
            {
            	int i=0;
            	for(Object obj:params)
            	{
            		// The parameters print on one line with no separator between them.
            		System.out.print("param"+i+":"+obj);
            		i++;
            	}
            }
		}
	    finally
	    {
	    	Query.closeAll(resultSet, statement,conn,isExtConn);
	    }
	    
	    // Rows is replaced and all states are reset to "O", so unsaved changes in this object are
	    // lost.
	    setRows(rows);                
		clearStates();		
		
		return Rows.length;
	}

	public int selectWhere(String whereClause)
	{
		select(null,String.format("SELECT * FROM %s WHERE %s ORDER BY TRNO",Name,whereClause),null);
	    return Rows.length;
	}
	
	public int selectWhere(String whereClause,String order)
	{
		select(null,String.format("SELECT * FROM %s WHERE %s ORDER BY %s",Name,whereClause,order),null);
	    return Rows.length;
	}
	
	public int selectWhere(String whereClause,Object[] params)
	{
		select(null,String.format("select * from %s where %s order by TRNO",Name,whereClause),params);
	    return Rows.length;
	}
	
	public int selectWhere(String whereClause,String order,Object[] params)
	{
		select(null,String.format("select * from %s where %s order by %s",Name,whereClause,order),params);
	    return Rows.length;
	}
	
	public int selectWhere(String fields,String whereClause,String order,Object[] params)
	{
		select(null,String.format("select %s from %s where %s order by %s",fields,Name,whereClause,order),params);
	    return Rows.length;
	}
	
	public DataRow queryDataRow(int id)
	{		
	   DataRow row=null;		 
	   String sql=String.format("SELECT * FROM %s WHERE TRID=%d",Name,id);		 
	   // The query replaces this object's Rows, so at most the first matching row is returned.
	   select(null,sql,null);	    
	    
	   if(Rows.length>0)
	   {
		   row=new DataRow(this,0);
		   
		   int len = Cols.length;
		   for (int i=0; i<len;i++) {
			   // CLOB columns are read again through getClobValue and stored as strings in the
			   // first row.
			   if (ColTypes[i]==java.sql.Types.CLOB) {
				   String colName = Cols[i];
				   String resultClob = getClobValue(row.getRowId(),colName);
				   row.setValue(colName, resultClob);
			   }
		   }
	   }	
	   return row;
	}
	
	public DataRow queryDataRow(String whereClause)
	{
		select(null,String.format("select * from %s where %s",Name,whereClause),null);
		
		// Returns the first row of the result, or null when the query matched nothing.
		return getDataRowByIndex(0);
	}
	public DataRow queryDataRow(String whereClause,Object[] params)
	{
		select(null,String.format("select * from %s where %s ",Name,whereClause),params);
		
		return getDataRowByIndex(0);
	}
		
	public DataRow queryDataRow(String fields,String whereClause,String order,Object[] params)
	{
		select(null,String.format("select %s from %s where %s order by %s",fields,Name,whereClause,order),params);
		return getDataRowByIndex(0);
	}
		
	public DataRow queryDataRow(String whereClause,String order,Object[] params)
	{
		select(null,String.format("select * from %s where %s order by %s",Name,whereClause,order),params);
		return getDataRowByIndex(0);
	}
	
	public int getRowCount()
	{		
		// count(TRID) skips rows whose TRID is null; 0 is passed as the fallback value.
		return Scalar.scalarInt(String.format("select count(TRID) CIROWCOUNT from %s",Name),0);
	}
	
	public int getRowCount(String where)
	{		
		return Scalar.scalarInt(String.format("select count(TRID) CIROWCOUNT from %s where %s",Name,where),null,0);
	}
	
	public int getRowCount(String whereClause,Object[] params)
	{		
		return Scalar.scalarInt(String.format("select count(TRID) CIROWCOUNT from %s where %s",Name,whereClause),params,0);
	}
	
	public String cellToStr(String Cellname)
	{
		String str = "";
		for(int i=0;i<Rows.length;i++)
		{
			// Values are read as ints and joined with commas: cells 3 and 5 give "3,5", and a
			// missing column or null cell contributes -1.
			str+=getValueInt(i,Cellname)+",";
		}
		if(!str.equals(""))
		   str=str.substring(0,str.length()-1);
		return str;
	}
	
    //获取最大的TRNO
	public int getMaxTrno() 
	{		
		return Scalar.scalarInt(String.format("Select Max(TRNO) TRNO FROM %s",Name),0);
	}
	
	public int getMaxTrno(String whereClause) 
	{		
		return Scalar.scalarInt(String.format("Select Max(TRNO) TRNO FROM %s where %s",Name,whereClause),0);
	}
		
	/**
	 * 获得CLOB的值  
	 * @param trid trid
	 * @param colName 字段名称
	 * @return
	 */
	public String getClobValue(int trid, String colName) 
	{
		// Only the TRID and column name are passed on, so the in-memory Rows are not read.
		return Query.getClobValue(Name, trid, colName);		 
    }
	 
	/**
	 *  更新 CLOB的值
	 * @param trid trid
	 * @param colName 字段名称
	 * @param colValue 要更新的值
	 */
	public void setClobValue(int trid, String colName,String colValue) 
	{
		Query.setClobValue(Name, trid, colName, colValue);		
	}
}
