package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.FunctionDef;

/**
 * A plugin's group of formula functions (the plugin extension "FunctionGroup").
 */
public interface FunctionDefContainer extends Mutable {

    /**
     * The formula functions this plugin's group adds, as one array.
     */
    FunctionDef[] getFunctionDefs();
}
