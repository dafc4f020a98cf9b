package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * A plugin's style sheets, served with the core's (tag "CssFileHandler").
 */
public interface CssFileHandler extends Mutable {

    /**
     * @return class-path paths of the css files
     */
    String[] pathsForFiles();
}
