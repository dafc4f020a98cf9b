package com.fr.cache;

import com.fr.cache.factory.AttachmentFileFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttachmentSource {

    private static Map<String, Attachment> attachmentMap = new ConcurrentHashMap<String, Attachment>();
    private static Map delegateAttachMap = new HashMap(); //存放delegate附件, 只在类锁下读写
    /*
     * 存放附件
     */
    public static void putAttachment(String id, Attachment attach) {
        attachmentMap.put(id, attach);
    }


    /**
     * The count is taken before clearing and covers both maps, but only the main-map entries get
     * their files removed.
     */
    public static synchronized int removeAllAttach(){
        int count = attachmentMap.size()+delegateAttachMap.size();
        for (Attachment attachment : attachmentMap.values()){
            attachment.remove();
        }
        attachmentMap.clear();
        delegateAttachMap.clear();
        return count;
    }
    /**
     * 根据id获取对应的Attachment.
     *
     * @param id id
     * @return 对应的附件
     */
    public static synchronized Attachment getAttachment(String id) {
        if (id == null) {
            return null;
        }
        // The main map is checked first; a delegate entry is used only when the id is absent
        // there.
        Attachment result = attachmentMap.get(id);


        if (result == null) {
            result = (Attachment) delegateAttachMap.get(id);
            if (result == null) {
                return null;
            }

            // A delegate hit is promoted: its bytes are copied into a new attachment file, stored
            // in the main map under the same id and dropped from the delegate map, so later
            // lookups take the fast path. The class lock lets only one thread promote an id.
            byte[] data = result.getBytes();
            String filename = result.getFilename();
            // A file type found from the bytes is appended when the name is the generic "Download"
            // or has no dot, so the stored copy carries a usable extension.
            if ((StringUtils.equals(filename, "Download") || filename.indexOf(".") == -1) && data != null) {
                filename += StableUtils.getFileTypeFromBytes(data);
            }

            AttachmentFileBase attachmentFile = AttachmentFileFactory.createFile( new ByteArrayInputStream(data));

            Attachment att = new Attachment(
                    result.getID(), result.getType(),
                    filename, attachmentFile, result.getWidth(), result.getHeight()
            );
            putAttachment(result.getID(), att);
            removeDelegateAttachment(result.getID());
            return att;
        }
        return result;
    }


    /**
     * Removing also deletes the backing file; delegate entries are not touched here.
     */
    public static void removeAttachment(String id){
        Attachment attachment= attachmentMap.remove(id);
        if(attachment!=null){
            attachment.remove();
        }
    }


    public static synchronized void putDelegateAttachment(String id, Attachment att) {
        delegateAttachMap.put(id, att);
    }

    public static synchronized Attachment getDelegateAttachment(String id) {
        return (Attachment) delegateAttachMap.get(id);
    }

    public static synchronized void removeDelegateAttachment(String id) {
        delegateAttachMap.remove(id);
    }
}
