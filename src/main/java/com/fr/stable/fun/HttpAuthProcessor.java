package com.fr.stable.fun;

import com.fr.privilege.Authentication;
import com.fr.stable.fun.mark.Immutable;

/**
 * Judges the answer of the http server that checks a user's name and password (tag
 * "HttpAuthProcessor").
 */
public interface HttpAuthProcessor extends Immutable {

    /**
     * @return true when the answer is not one this processor can judge
     */
    boolean isIllegalContent(String result);

    /**
     * @return whether the answer lets the user in
     */
    boolean process(Authentication auth, String result);
}
