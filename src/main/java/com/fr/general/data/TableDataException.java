package com.fr.general.data;

import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;

/**
 * TableDataException. 数据异常。
 */
public class TableDataException extends Exception{
    /**
     * 构造函数
     * @param message 异常消息
     */
    public TableDataException(String message) {
        // Both constructors pass the message through StringUtils.perfectStart with the localized
        // table-data prefix plus a newline, so messages are built alike.
        super(StringUtils.perfectStart(message, InterProviderFactory.getProvider().getLocText("NS_exception_td") + "\n"));
    }

    /**
     * 构造函数
     * @param msg 异常消息
     * @param cause throw exception
     */
    public TableDataException(String msg,Throwable cause){
        super(StringUtils.perfectStart(msg, InterProviderFactory.getProvider().getLocText("NS_exception_td") + "\n"),cause);
    }

}
