/*
 * Creates attachments, stores them in AttachmentSource under ids from the AttachmentIDCreator
 * marked object, and looks them up by id. The instance is made by register(), whose constructor
 * publishes it in StableFactory under the provider KEY; getInstance returns null before that.
 * Byte-array and stream variants hold content directly, while the ValueGetter variants create a
 * DelegateAttachment that produces bytes when asked. A lookup that misses locally asks the cluster
 * node named by the id's prefix over HTTP when clustering is not closed, and caches what it
 * downloads.
 */
package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.cache.AttachmentSource;
import com.fr.cache.factory.AttachmentFileFactory;
import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.cluster.stable.ClusterState;
import com.fr.file.ClusterConfigManagerProvider;
import com.fr.general.CommonIOUtils;
import com.fr.general.http.HttpClient;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.types.ValueGetter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AttachmentCacheManagerImpl implements AttachmentCacheManagerProvider{


    private static AttachmentCacheManagerImpl instance;

    public static AttachmentCacheManagerImpl getInstance() {
        return instance;
    }

    /**
     * Each call creates a new instance, replacing both the static reference and the registered
     * marked object.
     */
    public static void register(){
        instance = new AttachmentCacheManagerImpl();
    }

    private AttachmentCacheManagerImpl(){
        StableFactory.registerMarkedObject(AttachmentCacheManagerProvider.KEY, this);
    }

    @Override
    public Attachment addAttachment(String category, String name, byte[] bytes) {
        // Width and height 0 are passed when no size is known.
        return addAttachment(category, name,bytes,0,0);
    }

    @Override
    public Attachment addAttachment(String category, String name, ValueGetter<byte[]> valueGetter) {
        return addAttachment(category, name,valueGetter,0,0);
    }

    @Override
    public Attachment addAttachment(String category, String name, byte[] bytes, int width, int height) {
        String id = StableFactory.getMarkedObject("AttachmentIDCreator", AttachmentIDCreator.class).createID();
        AttachmentFileBase fileBase = AttachmentFileFactory.createFile(new ByteArrayInputStream(bytes));
        Attachment attachment = new Attachment(id, category, name, fileBase, width, height);
        AttachmentSource.putAttachment(id, attachment);
        return attachment;
    }

    @Override
    public Attachment addAttachmentViaStream(String category, String name, AttachmentFileBase fileBase, int width, int height) {
        String id = StableFactory.getMarkedObject("AttachmentIDCreator", AttachmentIDCreator.class).createID();
        Attachment attachment = new Attachment(id, category, name, fileBase, width, height);
        AttachmentSource.putAttachment(id, attachment);
        return attachment;
    }

    @Override
    public Attachment addAttachment(String category, String name, ValueGetter<byte[]> valueGetter, int width, int height) {
        String id = StableFactory.getMarkedObject("AttachmentIDCreator", AttachmentIDCreator.class).createID();
        // The file base is an empty placeholder; the content comes from valueGetter each time
        // DelegateAttachment.getBytes is called.
        AttachmentFileBase fileBase = AttachmentFileFactory.createFile(new ByteArrayInputStream(new byte[0]));
        DelegateAttachment attachment = new DelegateAttachment(id, category, name, fileBase, width, height);
        attachment.setDelegate(valueGetter);
        // Delegate attachments are stored through putDelegateAttachment rather than putAttachment.
        AttachmentSource.putDelegateAttachment(id, attachment);
        return attachment;
    }

    @Override
    public Attachment getAttachment(String id) {
        Attachment attachment = AttachmentSource.getAttachment(id);
        if (attachment != null) {
            return attachment;
        }
        // When clustering is closed a local miss returns null without any network request.
        if (ClusterHelperFactory.getProvider().getClusterState() != ClusterState.CLOSED) {
            attachment = findAttachmentFormOtherMachine(id);
        }
        return attachment;
    }

    private Attachment findAttachmentFormOtherMachine(String id) {
        if (id == null) {
            return null;
        }
        // The machine name is the part before the first underscore, e.g. "node1" for "node1_abc";
        // an id without an underscore is used whole, and an empty id gives an empty name and null.
        String[] split = id.split("_");
        String machine = split.length > 0 ? split[0] : "";
        if (StringUtils.isEmpty(machine)) {
            return null;
        }
        // The download asks that machine's service URL with op fr_attach, cmd ah_download and the
        // id as parameters.
        String url = StableFactory.getMarkedObject(ClusterConfigManagerProvider.KEY, ClusterConfigManagerProvider.class).getServiceURL(machine);
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("op", "fr_attach");
        parameterMap.put("cmd", "ah_download");
        parameterMap.put("id", id);
        InputStream inputStream = new HttpClient(url, parameterMap).getResponseStream();
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        // A copy failure is logged and nothing is cached: the bytes read so far are incomplete.
        try {
            CommonIOUtils.copyBinaryTo(inputStream, byteOutputStream);
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
            return null;
        }
        byte[] bs = byteOutputStream.toByteArray();
        AttachmentFileBase fileBase = AttachmentFileFactory.createFile(new ByteArrayInputStream(bs));
        // The copy is cached under the same id with category "image" and the id as its name, so
        // later lookups are answered locally.
        Attachment attachment = new Attachment(id, "image", id, fileBase);
        AttachmentSource.putAttachment(id, attachment);
        return attachment;
    }


}
