package com.fr.stable.fun.impl;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.EmailProcessor;
import com.fr.stable.fun.mark.API;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * Base of the mail processors: texts are MIME encoded in the default charset, as the core does.
 */
@API(level = AbstractEmailProcessor.CURRENT_LEVEL)
public abstract class AbstractEmailProcessor implements EmailProcessor {

    /**
     * The API level of this base, reported by every subclass that does not override it.
     */
    public static final int CURRENT_LEVEL = 1;
    public static final int DEFAULT_LAYER_INDEX = 0;

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return DEFAULT_LAYER_INDEX;
    }

    @Override
    public String encodeEmailText(String content) {
        try {
            // Uses the platform's default charset; a text that needs no encoding comes back
            // unchanged.
            return MimeUtility.encodeText(content);
        } catch (UnsupportedEncodingException e) {
            // On an unsupported charset the text is sent as it is, unencoded.
            FRLoggerFactory.getLogger().error(e.getMessage());
            return content;
        }
    }

    /**
     * The default charset of the mail library.
     */
    @Override
    public String charset() {
        // Empty means no charset is named.
        return StringUtils.EMPTY;
    }
}
