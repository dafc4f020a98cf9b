/*
 * Describes one cached attachment, such as an uploaded file or image, by id, type, display
 * filename and an optional pixel size. The bytes themselves live in an AttachmentFileBase that
 * handles storage. getBytes and getInputStream turn storage failures into unchecked
 * RuntimeExceptions, while remove only logs a failed delete. toConfig and toJSONString expose the
 * type, id and filename, but not the size, as a JSON object keyed by the public constants.
 */
package com.fr.cache;

import com.fr.cache.exception.AttachmentDeleteException;
import com.fr.cache.exception.AttachmentGetException;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONString;
import com.fr.log.FRLoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;

public class Attachment implements Serializable, Cloneable, JSONString {

    private static final long serialVersionUID = -7473236027008758695L;

    /**
     * These three constants are the keys under which toConfig writes the id, type and filename
     * into its JSON object.
     */
    public static final String ID = "attach_id";

    public static final String TYPE = "attach_type";

    public static final String NAME = "filename";

    private String id;

    private String type;

    //自定义的原始文件名
    private String filename;
    // 图片宽度
    private int width;
    //图片高度
    private int height;

    //文件，持久化相关操作
    private AttachmentFileBase attachmentFile;


    /**
     * The file object must be non-null, since getBytes, getInputStream and remove call it without
     * a check.
     */
    public Attachment(String id, String type, String filename, AttachmentFileBase AttachmentFile, int width, int height) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.width = width;
        this.height = height;
        this.attachmentFile = AttachmentFile;
    }

    /**
     * Used when no image size applies, so width and height stay 0.
     */
    public Attachment(String id, String type, String filename, AttachmentFileBase AttachmentFile) {
        this(id, type, filename, AttachmentFile, 0, 0);
    }

    public String getID() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }


    public byte[] getBytes() {
        try {
            return attachmentFile.getFile();
        } catch (AttachmentGetException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * A failed delete is logged with the file's repository path and name rather than thrown, so
     * callers cannot tell whether removal succeeded.
     */
    public void remove() {
        try {
            attachmentFile.removeFile();
        } catch (AttachmentDeleteException e) {
            FRLoggerFactory.getLogger().error("file delete failed,fileName is " + attachmentFile.getReprosity() + File.separator + attachmentFile.getFileName());
        }

    }

    public InputStream getInputStream() {
        try {
            return this.attachmentFile.getInput();
        } catch (AttachmentGetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only type, id and filename go into the object; a JSONException is logged and rethrown
     * unchecked.
     */
    public JSONObject toConfig() {
        try {
            return new JSONObject().put(Attachment.TYPE, this.getType()).
                    put(Attachment.ID, this.getID()).put(Attachment.NAME, this.getFilename());
        } catch (JSONException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 返回JSON串.
     */
    @Override
    public String toJSONString() {
        // Builds the string from toConfig on every call, so the JSON always reflects the current
        // filename after setFilename.
        return this.toConfig().toString();
    }
}
