package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * Lets a plugin move an env folder (e.g. reportlets) elsewhere.
 */
public interface EnvResourceTransferProvider extends Mutable {

    /**
     * @return the absolute folder to use for the env-relative path, or empty to keep the default
     */
    String transferReportletPath(String path);
}
