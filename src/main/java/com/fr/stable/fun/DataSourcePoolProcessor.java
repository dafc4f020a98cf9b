package com.fr.stable.fun;

import com.fr.script.Calculator;
import com.fr.stable.fun.mark.Immutable;

/**
 * Supplies data a plugin has already loaded for a data set, in place of running the data set.
 */
public interface DataSourcePoolProcessor extends Immutable {

    /**
     * @param calculator the calculator of the running template
     * @param dsName     the data set name
     * @return what the plugin holds for the data set
     */
    LoadedData getLoadedDataModel(Calculator calculator, String dsName);

    /**
     * The loaded data, in the form asked for.
     */
    interface LoadedData {

        /**
         * @return the data as the given type, or null when it is not held in that form
         */
        <T> T get(Class<T> type);
    }
}
