/*
 * Attachment whose bytes come from a ValueGetter instead of its stored file base.
 */
package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.types.ValueGetter;

public class DelegateAttachment extends Attachment {

    private ValueGetter<byte[]> delegate;


    public DelegateAttachment(String id, String category, String name, AttachmentFileBase fileBase, int width, int height) {
        super(id, category, name, fileBase, width, height);
    }


    public void setDelegate(ValueGetter<byte[]> delegate) {
        this.delegate = delegate;
    }

    @Override
    public byte[] getBytes(){
        // setDelegate must be called first; the getter is invoked again on every call, with no
        // caching here.
        return delegate.getValue();
    }

}
