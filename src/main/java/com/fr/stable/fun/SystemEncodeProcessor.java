package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * Names the encoding of the local command line's output when it is not UTF-8.
 */
public interface SystemEncodeProcessor extends Immutable {

    /**
     * @return the charset name the output of local commands is read with
     */
    String getCommandLineEncode();
}
