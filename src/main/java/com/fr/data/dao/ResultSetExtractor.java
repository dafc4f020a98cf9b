/*
 * Turns a query's ResultSet into whatever object the caller needs.
 */
package com.fr.data.dao;

import java.sql.ResultSet;

/**
 * 从查询结果中取出调用者需要的对象.
 */
public interface ResultSetExtractor {

    Object extractData(ResultSet rs) throws Exception;
}
