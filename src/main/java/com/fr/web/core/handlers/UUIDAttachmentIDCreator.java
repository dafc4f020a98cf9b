package com.fr.web.core.handlers;

import com.fr.stable.AttachmentIDCreator;
import com.fr.web.cluster.ClusterManager;

import java.util.UUID;

/**
 * Attachment ids: a random UUID, in a cluster prefixed with this node's service name and "_", so
 * the other nodes know where to fetch the attachment.
 */
public class UUIDAttachmentIDCreator implements AttachmentIDCreator {

    @Override
    public String createID() {
        // Each call gives a new random id. Nothing of the attachment itself goes into it.
        return ClusterManager.clusterHelp(UUID.randomUUID().toString());
    }
}
