package com.fr.data;

/**
 * 把 JDBC 取出的值(Clob, Blob, SQL 日期...)转成报表使用的值.
 */
public interface DataValueResolver {

    /**
     * @param o                  JDBC 取出的值
     * @param replaceBlankToNull 空白字符串是否转成 null
     * @param backupOnExeption   转换出错时是否返回原值(否则返回 null)
     * @param exeptionCount      出错计数器(AtomicInteger), 可为 null
     * @param newWay             SQL 日期时间是否转成 java.util.Date
     * @param presentationType   二进制值的呈现方式, null 按字节数组
     * @return 转换后的值
     */
    Object resolveOtherValue(Object o, boolean replaceBlankToNull, boolean backupOnExeption, Object exeptionCount, boolean newWay, PresentationType presentationType);
}
