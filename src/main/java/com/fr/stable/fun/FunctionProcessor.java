package com.fr.stable.fun;

import com.fr.stable.fun.impl.AbstractFunctionProcessor;
import com.fr.stable.fun.mark.Immutable;

/**
 * Counts how often the functions of the product are used. A function is itself named by a
 * processor with its id (such as EMAIL).
 */
public interface FunctionProcessor extends Immutable {

    /**
     * Used until a recorder is set: counts nothing.
     */
    FunctionProcessor DEFAULT = new AbstractFunctionProcessor() {
        // Ignores the id, so anything recorded before a recorder is set is not counted.
        @Override
        public void recordFunction(int funcId) {
        }
    };

    /**
     * Sending a mail.
     */
    FunctionProcessor EMAIL = new AbstractFunctionProcessor(1) {
        // Counts nothing itself; it only names the mail function by its id 1.
        @Override
        public void recordFunction(int funcId) {
        }
    };

    int getId();

    /**
     * Records the given processor under its id.
     */
    void recordFunction(FunctionProcessor fp);

    void recordFunction(int funcId);
}
