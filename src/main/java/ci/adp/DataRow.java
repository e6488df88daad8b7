/*
 * Gives a view of one row of a Table by its index, reading and writing that row's cells in the
 * table's Rows array and keeping its entry in States. Column names are upper-cased before
 * Table.getColIndex resolves them, and an index of -1 is treated as a missing column.
 */
package ci.adp;

import java.text.ParseException;
import java.util.Date;

public class DataRow
{
  public Table rowTable;
  public int   rowIndex;
  
  public DataRow(Table table, int rowindex)
  {
    rowTable = table;
    rowIndex = rowindex;
  }
  

  public Object getValue(String colName)
  {
    colName = colName.toUpperCase();
    int colIndex = rowTable.getColIndex(colName);
    return getValue(colIndex);
  }
  
  public String getValueStr(String colName)
  {
    colName = colName.toUpperCase();
    int colIndex = rowTable.getColIndex(colName);
    return rowTable.getValueStr(rowIndex, colIndex, "");
  }
  
  public String getValueStr(int colIndex)
  {
    return rowTable.getValueStr(rowIndex, colIndex, "");
  }
  
  public int getValueInt(String colName)
  {
    colName = colName.toUpperCase();
    int colIndex = rowTable.getColIndex(colName);
    return rowTable.getValueInt(rowIndex, colIndex, -1);
  }
  
  public Date getValueDate(String colName)
    throws ParseException
  {
    colName = colName.toUpperCase();
    int colIndex = rowTable.getColIndex(colName);
    // A missing column gives a fixed value from the deprecated all-zero Date constructor rather
    // than null.
    if (colIndex == -1)
      return new Date(0,0,0,0,0,0);
    return rowTable.getValueDate(rowIndex, colIndex);
  }
  
  public Object getValue(int colIndex)
  {
    // A missing column and an empty cell both come back as "", so callers cannot tell them apart
    // from this result alone.
    if (colIndex == -1)
      return "";
    if (rowTable.Rows[rowIndex][colIndex] == null)
      return "";
    return rowTable.Rows[rowIndex][colIndex];
  }
  
  public void setValue(String colName, Object value)
  {
    colName = colName.toUpperCase();
    int colIndex = rowTable.getColIndex(colName);
    if (colIndex == -1)
      return;
    setValue(colIndex, value);
  }
  
  public void setValue(int colIndex, Object value)
  {
    // colIndex must be a real column; only the name-based overload filters out -1 first.
    rowTable.Rows[rowIndex][colIndex] = value;
    // Rows in state "N" or "D" keep their state after a write; any other state is replaced by "E".
    if (rowTable.States[rowIndex].equals("N"))
      return;
    if (rowTable.States[rowIndex].equals("D"))
      return;
    rowTable.States[rowIndex] = "E";
  }
  
  public Object[] getVals()
  {
    // Returns the table's own row array, so writes through it change the table without touching
    // States.
    return rowTable.Rows[rowIndex];
  }
  
  public int getRowId()
  {
    return rowTable.getRowId(rowTable.Rows[rowIndex]);
  }
  
  public int getRowNo()
  {
    return rowTable.getRowNo(rowTable.Rows[rowIndex]);
  }
  
  public void update()
  {
    rowTable.updateDataRow(this);
  }
}
