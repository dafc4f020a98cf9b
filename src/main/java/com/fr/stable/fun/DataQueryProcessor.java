package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * Rewrites the SQL a layered (row by row) data model runs, just before it runs.
 */
public interface DataQueryProcessor extends Immutable {

    /**
     * @param sql the query about to run
     * @return the query to run instead
     */
    String processSQL(String sql);
}
