package com.galbedex.sm.db;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 数据库常用的相关方法
 */
public interface ISmDBCommon<T> {

    /**
     * 向数据库插入一组数据
     */
    void insertList(List<T> obj) throws SQLException;

    /**
     * 向数据库插入一条数据
     */
    T insert(T obj) throws SQLException;

    /**
     * 进行插入或更新数据
     *
     * @return 执行结果，null表示处理出错，否则返回处理成功的数据
     */
    T insertOrUpdate(T obj) throws SQLException;

    /**
     * 更新数据
     */
    void update(T obj) throws SQLException;

    /**
     * 查询所有指定表
     */
    List<T> selectAll() throws SQLException;

    /**
     * 查询指定列等于指定值的数据。 实现类似：select * from 表名 where age=18;
     */
    List<T> select(String name, String value) throws SQLException;


	/**
	 * 查询指定列在两个值之间的数据并排序
	 */
	List<T> select(String startDate, long endDate, long timeNow,String STATISTIC_SORT_TYPE_FOR_DATE_ASC) throws SQLException;

    /**
     * 按条件查询并按SortType排序
     */
    List<T> selectAndSort(String name, String value, String SortType)
            throws SQLException;
    /**
     * or联合条件查询 按SortType排序
     */
	List<T> selectOrSort(Map<String, Object> map, String SortType)
			throws SQLException;
    /**
     * 分页查询
     */
    List<T> limit(long start, long max) throws SQLException;

    /**
     * 查询指定列的值在两个值之间的数据
     */
    List<T> select(String name, Object value1, Object value2)
            throws SQLException;

    /**
     * 删除表中指定Bean
     */
    public int delete(T obj) throws SQLException;

    /**
     * 删除表中指定列等于指定值的数据
     */
    void delete(String name, String value) throws SQLException;

    /**
     * 删除所有指定表的数据
     *
     * @return 返回删除数据的行数
     */
    int deleteAll() throws SQLException;

    /**
     * 删除一组数据
     */
    void deleteList(List<T> list) throws SQLException;

    /**
     * 根据map条件查询
     */
    List<T> select(Map<String, Object> map) throws SQLException;

    /**
     * 根据map条件查询
     */
    List<T> select(Map<String, Object> map, String sql) throws SQLException;

    /**
     * 释放数据库连接源
     */
    void releaseHelper();

}
