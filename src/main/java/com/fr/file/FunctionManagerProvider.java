package com.fr.file;

import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.script.FunctionDef;

/**
 * The custom formula functions defined in functions.xml.
 */
public interface FunctionManagerProvider extends XMLFileManagerProvider {

    void addFunctionDef(FunctionDef functionDef);

    /**
     * Use with getFunctionDef to walk the definitions by index.
     */
    int getFunctionDefCount();

    FunctionDef getFunctionDef(int index);

    void removeFunctionDef(int index);

    /**
     * Saves the definitions back to functions.xml.
     */
    boolean writeResource() throws Exception;
}
