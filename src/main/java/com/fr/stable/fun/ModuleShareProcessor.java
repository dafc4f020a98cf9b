package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * Lets a plugin choose the folder shared (reuse) components are kept in.
 */
public interface ModuleShareProcessor extends Immutable {

    /**
     * The folder the shared components are kept in.
     */
    String getShareDir();
}
