/*
 * Converts a raw JDBC value. A Clob becomes text, a Blob or byte array is shown according to the
 * presentation type, and, when newWay is set, a Date subclass becomes a plain java.util.Date.
 * Blank text can then become null. Any exception is caught, logged at most once per counter, and
 * answered with the original value or null.
 */
package com.fr.data;

import com.fr.log.FRLoggerFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * 默认的数据库取值转换, 由 DataBaseUtils 按类名加载.
 */
public class DBDataValueResolver implements DataValueResolver {

    public Object resolveOtherValue(Object o, boolean replaceBlankToNull, boolean backupOnExeption, Object exeptionCount, boolean newWay, PresentationType presentationType) {
        try {
            if (o instanceof Clob) {
                o = DataBaseUtils.clob2String((Clob) o);
            } else if (o instanceof Blob) {
                Blob blob = (Blob) o;
                // Blob positions start at 1, so this reads the whole blob, with its length cast to
                // int.
                o = present(blob.getBytes(1, (int) blob.length()), presentationType);
            } else if (o instanceof byte[]) {
                o = present((byte[]) o, presentationType);
            } else if (newWay && o instanceof java.util.Date && o.getClass() != java.util.Date.class) {
                o = new java.util.Date(((java.util.Date) o).getTime());
            }
            // This runs after conversion, so a Clob holding only spaces also becomes null.
            if (replaceBlankToNull && o instanceof String && ((String) o).trim().length() == 0) {
                return null;
            }
            return o;
        } catch (Exception e) {
            // getAndIncrement returns 0 only for the first failure this counter sees, so only that
            // failure is logged; a null counter, or one that is not an AtomicInteger, logs
            // nothing.
            if (exeptionCount instanceof AtomicInteger && ((AtomicInteger) exeptionCount).getAndIncrement() == 0) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            // o is reassigned only after a conversion returns, so here it still holds the input
            // value.
            return backupOnExeption ? o : null;
        }
    }

    private Object present(byte[] bytes, PresentationType type) throws Exception {
        if (type == PresentationType.TEXT) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        if (type == PresentationType.IMAGE) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            // ImageIO.read returns null for a format it does not recognise, and the raw bytes are
            // kept then.
            return image == null ? bytes : image;
        }
        return bytes;
    }
}
