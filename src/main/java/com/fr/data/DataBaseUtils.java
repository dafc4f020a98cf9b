/*
 * Converts values that come from database reads: CLOBs and readers into strings, image files into
 * images, and other values through a resolver loaded by class name when the class initializes.
 * clob2String, reader2String and resolveFRFileValue log I/O failures and return an empty string
 * instead of throwing.
 */
package com.fr.data;

import com.fr.general.IOUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.xml.FRFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.SQLException;

import javax.imageio.ImageIO;

/**
 * 数据连接工具类。
 *
 */
public class DataBaseUtils {
    /**
     * Request attribute key under which DefaultRequestParameterHandler stores the raw request body
     * bytes.
     */
    public static final String REQ_IN = "__inputstream__";

    private static DataValueResolver resovler = null;

    static {
        String clazzName = "com.fr.data.DBDataValueResolver";
        // Catching Throwable means a missing or failing resolver class only leaves resovler null,
        // and resolveOtherValue then returns its input unchanged.
        try {
            resovler = (DataValueResolver) (Class.forName(clazzName).newInstance());
        } catch (Throwable e1) {
            FRLoggerFactory.getLogger().error(e1.getMessage(), e1);
        }
    }


    /**
     * A null CLOB and a read failure both give an empty string, the same result as an empty CLOB.
     */
    public static String clob2String(Clob clob) {
        if (clob == null) {
            return "";
        }

        try {
            return reader2String(clob.getCharacterStream());
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return "";
        }
    }


    public static String reader2String(Reader reader) {

        if (reader == null) {
            return "";
        }

        StringWriter sw = new StringWriter();

        try {
            // The whole stream is copied before both are closed; on an I/O error each close is
            // tried separately so one failure does not skip the other, and any partial text is
            // discarded.
            IOUtils.copyCharTo(reader, sw);

            StringBuffer sb = sw.getBuffer();
            reader.close();
            sw.close();

            return sb.toString();
        } catch (IOException e) {
            try {
                reader.close();
            } catch (IOException ex) {
                FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
            }
            try {
                sw.close();
            } catch (IOException ex) {
                FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
            }

            return "";
        }
    }

    public static Object resolveOtherValue(Object o, boolean replaceBlankToNull, boolean backupOnExeption, Object exeptionCount, boolean newWay, PresentationType presentationType) {
        return resovler != null ? resovler.resolveOtherValue(o, replaceBlankToNull, backupOnExeption, exeptionCount, newWay, presentationType) : o;
    }

    /**
     * 将图片类型的FRFile转换为图片，其他值原样返回
     *
     * @param value 值
     * @return 转换后的值，读取图片失败时返回空字符串
     */
    public static Object resolveFRFileValue(Object value) {
        if (value instanceof FRFile) {
            FRFile file = (FRFile) value;
            String Type = file.getType();
            // Only files whose type is exactly image are decoded; ImageIO.read returns null for
            // bytes no installed reader understands, so value can become null.
            if ("image".equals(Type)) {
                try {
                    value = ImageIO.read(new ByteArrayInputStream(file.getBytes()));
                } catch (IOException e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(), e);
                    return "";
                }
            }

        }
        return value;
    }
}
