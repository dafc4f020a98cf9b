/*
 * Contract for creating attachments from bytes, a lazy byte supplier or a prepared file base,
 * optionally with width and height, and for finding one by id.
 */
package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.types.ValueGetter;

public interface AttachmentCacheManagerProvider {
    /**
     * Name under which the implementation is registered in StableFactory.
     */
    String KEY = AttachmentCacheManagerProvider.class.getName();

    Attachment addAttachment(String category, String name, byte[] data);

    Attachment addAttachment(String category, String name, ValueGetter<byte[]> data);

    Attachment addAttachment(String category, String name, ValueGetter<byte[]> data,  int width,int height);

    Attachment addAttachment(String category, String name, byte[] data,  int width,int height);

    Attachment addAttachmentViaStream(String category, String name, AttachmentFileBase fileBase, int width,int height);

    Attachment getAttachment(String id);


}
