/*
 * Wraps one OrmLite Dao for a single entity class and exposes insert, update, query, paging and
 * delete operations on it. The constructor gets the Dao once from the shared SmDbOpenHelper, and
 * every method delegates to it. Batch methods loop over single-row calls. Sort arguments are
 * passed unchanged to orderByRaw as raw ORDER BY text. releaseHelper hands the shared helper back
 * and sets a flag that callers can read through isRelease; no other method here checks that flag.
 */
package com.galbedex.sm.db;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据中心管理类
 */
public class DBCommonSession<T> implements ISmDBCommon<T> {

    /**
     * Dao keyed by Integer ids, built from the raw Dao that getDaoByClass returns, so the element
     * type is not checked at runtime.
     */
    private Dao<T, Integer> dao;

    /**
     * Set only by releaseHelper.
     */
    private boolean isRelease;

    /**
     * Going through getHelper may store the context's application context in the helper as shared
     * state; throws SQLException when OrmLite cannot build the Dao.
     */
    public DBCommonSession(Context mContext, Class<?> clz) throws SQLException {
        dao = SmDbOpenHelper.getHelper(mContext).getDaoByClass(clz);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void insertList(List<T> obj) throws SQLException {
        // A null or empty list is a no-op.
        if (null == obj || 0 == obj.size()) {
            return;
        }
        int size = obj.size();
        // Each element is a separate create call rather than one batch, so an exception stops the
        // loop without undoing rows already created here.
        for (int i = 0; i < size; i++) {
            T t = obj.get(i);
            insert(t);
        }
    }

    @Override
    public T insert(T obj) throws SQLException {
        dao.create(obj);
        return obj;
    }

    @Override
    public void update(T obj) throws SQLException {
        dao.update(obj);
    }

    @Override
    public T insertOrUpdate(T obj) throws SQLException {
        // Tries update first; an exception or 0 updated rows falls back to create. Example: update
        // returns 0, then create returns 1, so obj is returned; if create also returns 0, the
        // result is null.
        int count = 0;
        try {
            count = dao.update(obj);
        } catch (Exception e) {
            count = dao.create(obj);
        }

        T t = null;
        if (count == 0) {
            count = dao.create(obj);
        }
        if (count != 0) {
            t = obj;
        }
        return t;
    }

    @Override
    public List<T> selectAll() throws SQLException {
        List<T> list = dao.queryForAll();
        // An empty table gives null rather than an empty list, so callers must null-check;
        // deleteAll relies on this.
        if (null == list || 0 == list.size()) {
            return null;
        }
        return list;
    }

    @Override
    public List<T> select(String name, String value) throws SQLException {
        return dao.queryBuilder().where().eq(name, value).query();
    }

    @Override
    public List<T> selectAndSort(String key, String sortName, String SortType)
            throws SQLException {
        // Filters on key equal to sortName; SortType is raw ORDER BY text such as "date DESC".
        QueryBuilder<T, Integer> qb = dao.queryBuilder();
        Where<T, Integer> where = qb.where();
        where.eq(key, sortName);

        qb.orderByRaw(SortType);
        return qb.query();
    }

	/**
	 * or联合条件查询 按SortType排序
	 */

	@Override
	public List<T> selectOrSort(Map<String, Object> map, String or) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();

        qb.orderByRaw(or);


        Set<String> keys =map.keySet();
        // With exactly one key, the call becomes select(map, or), an AND-equality query with the
        // same raw ordering.
        if (keys.size()==1){
           return select(map,or);
        }else{
            // Builds an OR of key = value terms in map iteration order, skipping null values.
            // Strings are single-quoted with inner quotes doubled; other values use toString.
            // Example: {a=1, b="x'y"} gives " a = 1 OR  b = 'x''y'".
            StringBuilder builder = new StringBuilder();
            int startPosition =0;
            for (String key : keys) {

                Object args = map.get(key);
                if (args==null){
                    continue;
                }
                if (startPosition!=0){
                    builder.append(" OR ");
                }
                // Only a term that is actually appended moves startPosition off 0, so a skipped
                // null value never produces a leading " OR ".
                startPosition=-1;
                if (args instanceof String){
                    // 转义单引号，避免拼接的值破坏语句
                    builder.append(" "+ key +" = '" + ((String) args).replace("'", "''") + "'");
                }else{
                    builder.append(" "+ key +" = " + args);
                }

            }
            Where where = qb.where().raw(builder.toString());
            qb.orderByRaw(or);
            Logger.d("or 查询 语句："+ where.getStatement());
            return qb.query();
        }

	}

    @Override
    public List<T> limit(long start, long max) throws SQLException {
        // Skips start rows and returns at most max rows, with no ordering applied.
        return dao.queryBuilder().offset(start).limit(max).query();
    }

    @Override
    public List<T> select(String name, Object value1, Object value2)
            throws SQLException {
        return dao.queryBuilder().where().between(name, value1, value2)
                .query();
    }

    @Override
    public int delete(T obj) throws SQLException {
        return dao.delete(obj);
    }

    @Override
    public void delete(String name, String value) throws SQLException {
        // Loads the matching rows first, then deletes each one by its id through deleteList.
        List<T> list = dao.queryBuilder().where().eq(name, value).query();
        if (list != null) {
            deleteList(list);
        }
    }

    @Override
    public int deleteAll() throws SQLException {
        // Returns the number of rows loaded, not the sum of delete results; an empty table gives 0
        // because selectAll returns null.
        List<T> list = selectAll();
        if (list != null) {
            int size = list.size();
            T t = null;
            for (int i = 0; i < size; i++) {
                t = list.get(i);
                delete(t);
            }
            return list.size();
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deleteList(List<T> list) throws SQLException {
        if (list != null) {
            T t;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                t = list.get(i);
                delete(t);
            }
        }
    }

    @Override
    public List<T> select(Map<String, Object> map) throws SQLException {
        return dao.queryForFieldValues(map);
    }

	@Override
	public List<T> select(Map<String, Object> map, String sql)
			throws SQLException {
		if (map.isEmpty()) {
			// An empty map goes straight to queryForFieldValues, so no ordering is applied.
			return dao.queryForFieldValues(map);
		}
		QueryBuilder<T, Integer> qb = dao.queryBuilder();
		Where<T, Integer> where = qb.where();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			where.eq(entry.getKey(), entry.getValue());
		}
		where.and(map.size());
		qb.orderByRaw(sql);
		return qb.query();
	}

	@Override
	public List<T> select(String name, long value1, long value2, String STATISTIC_SORT_TYPE_FOR_DATE_ASC) throws SQLException {
		// The last parameter is not read; rows are always ordered by the date column ascending.
		QueryBuilder<T, Integer> qb = dao.queryBuilder();
		Where<T, Integer> where = qb.where();
		where.between(name, value1, value2);

		qb.orderByRaw("date ASC");
		return qb.query();
	}

    /**
     * 释放 数据库连接源
     */
    @Override
    public void releaseHelper() {
        // The dao field stays set after release.
        SmDbOpenHelper.releaseHelper();
        isRelease = true;
    }

    public boolean isRelease(){
        return isRelease;
    }

}
