package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * A plugin's scripts, served with the core's (tag "JavaScriptFileHandler").
 */
public interface JavaScriptFileHandler extends Mutable {

    /**
     * @return class-path paths of the js files
     */
    String[] pathsForFiles();
}
