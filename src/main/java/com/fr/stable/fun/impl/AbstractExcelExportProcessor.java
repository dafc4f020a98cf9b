package com.fr.stable.fun.impl;

import com.fr.stable.fun.mark.API;
import com.fr.stable.fun.mark.Immutable;

/**
 * Decides the Excel format of exports (tag "ExcelExportProcessor").
 */
@API(level = AbstractExcelExportProcessor.CURRENT_LEVEL)
public abstract class AbstractExcelExportProcessor implements Immutable {

    /**
     * The level reported by every subclass that does not override currentAPILevel.
     */
    public static final int CURRENT_LEVEL = 1;
    /**
     * Layer zero; an implementation with a higher layer index takes effect over this one.
     */
    public static final int DEFAULT_LAYER_INDEX = 0;

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return DEFAULT_LAYER_INDEX;
    }

    /**
     * @return true to export as xlsx, false as xls
     */
    public abstract boolean isExportAsXLSX();
}
