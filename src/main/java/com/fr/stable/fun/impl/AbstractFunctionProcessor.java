/*
 * Stores a fixed id and lets any processor count another: recordFunction with a processor passes
 * that processor's id on to the int overload, which each subclass implements.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.mark.API;

/**
 * Base of the function processors: a processor passed to recordFunction is counted by its id.
 */
@API(level = AbstractFunctionProcessor.CURRENT_LEVEL)
public abstract class AbstractFunctionProcessor implements FunctionProcessor {

    public static final int CURRENT_LEVEL = 1;
    public static final int DEFAULT_LAYER_INDEX = 0;

    private final int id;

    protected AbstractFunctionProcessor() {
        // A processor built without an id, as DEFAULT is, gets id 0.
        this(0);
    }

    protected AbstractFunctionProcessor(int id) {
        this.id = id;
    }

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return DEFAULT_LAYER_INDEX;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void recordFunction(FunctionProcessor fp) {
        // Here EMAIL as fp passes 1 to the int overload; a null fp throws NullPointerException.
        recordFunction(fp.getId());
    }
}
