package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * A formula function a plugin adds; its tag carries the attributes name, description and class.
 */
public interface FunctionDefineProvider extends Mutable {

    /**
     * Name of the tag that declares this extension in a plugin.
     */
    String MARK_STRING = "FunctionDefineProvider";
}
