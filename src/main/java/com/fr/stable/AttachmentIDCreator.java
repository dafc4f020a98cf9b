package com.fr.stable;

/**
 * Makes the IDs of attachments (registered in StableFactory as "AttachmentIDCreator").
 */
public interface AttachmentIDCreator {

    String createID();
}
