package ci.adp;

/**
 * 分页表格类
 * 描述 带有分页信息的表格，由Query的分页查询生成
 */
public class TablePager extends Table {

	//每页行数
	public int pageSize;
	//当前页索引，从0开始
	public int pageIndex;
	//总页数
	public int pageCount;
	//查询的总行数
	public int queryRowCount;
	//主键最大值
	public int maxKeyValue;
	//查询语句
	public String querySql;
	//主键字段
	public String keyField;
	//备注
	public String note;

	public TablePager(String tableName)
	{
		Name=tableName;
	}

	public int getQueryRowCount()
	{
		return queryRowCount;
	}
}
