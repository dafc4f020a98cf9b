/*
 * Pages a five-row staff table two rows at a time and records every SQL string that passes through
 * the DataQueryProcessor hook. The same read pattern runs against three setups: a row range built
 * by the dialect, a hand-written page query with ${fr_pagesize} and ${fr_startrow}, and a query
 * the dialect cannot page. The number of recorded queries shows when each model goes back to the
 * database.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.data.DataTestKit;
import com.fr.general.data.DataModel;
import com.fr.stable.fun.DataQueryProcessor;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LayerPageQueryDBDataModelTest {

    /**
     * Returns each SQL unchanged, so the query still runs, and keeps the strings in the order they
     * were sent.
     */
    private static class Recorder implements DataQueryProcessor {
        private final List<String> sqls = new ArrayList<String>();

        public String processSQL(String sql) {
            sqls.add(sql);
            return sql;
        }

        public int currentAPILevel() {
            return 1;
        }

        public int layerIndex() {
            return 0;
        }
    }

    /**
     * Reads rows 0 to 4 in order, then probes row 5, then jumps back to row 1. With a page size of
     * 2, the forward pass touches pages starting at rows 0, 2 and 4.
     */
    private static void readAllPages(DataModel model) throws Exception {
        for (int row = 0; row < 5; row++) {
            assertTrue(model.hasRow(row));
            assertEquals(row + 1, ((Number) model.getValueAt(row, 0)).intValue());
        }
        assertFalse(model.hasRow(5));
        // going back re-queries from the page of that row
        assertEquals(2, ((Number) model.getValueAt(1, 0)).intValue());
        // The total is known only once the read has gone past the last row.
        assertEquals(5, model.getRowCount());
    }

    @Test
    public void pagesWithTheDialectRowRange() throws Exception {
        Recorder recorder = new Recorder();
        LayerPageQueryDBDataModel model = new LayerPageQueryDBDataModel(DataTestKit.staff("layerpage"),
                "SELECT id FROM staff ORDER BY id", recorder, null, new Parameter[0], 2);
        readAllPages(model);
        // pages at rows 0, 2, 4, then row 1 again
        assertEquals(4, recorder.sqls.size());
        // The query for the return to row 1 differs from the one for row 0, so all four texts are
        // distinct.
        assertEquals(4, recorder.sqls.stream().distinct().count());
        model.release();
    }

    @Test
    public void pagesWithAHandWrittenPageQuery() throws Exception {
        Recorder recorder = new Recorder();
        LayerPageQueryDBDataModel model = new LayerPageQueryDBDataModel(DataTestKit.staff("layerpage2"),
                "SELECT id FROM staff ORDER BY id", recorder,
                "SELECT id FROM staff ORDER BY id LIMIT ${fr_pagesize} OFFSET ${fr_startrow}",
                new Parameter[0], 2);
        readAllPages(model);
        // The second query fetches the page at row 2: pagesize 2 and startrow 2 replace the
        // placeholders.
        assertEquals("SELECT id FROM staff ORDER BY id LIMIT 2 OFFSET 2", recorder.sqls.get(1));
    }

    @Test
    public void aQueryTheDialectCannotPageRunsOnceForAllItsRows() throws Exception {
        Recorder recorder = new Recorder();
        LayerPageQueryDBDataModel model = new LayerPageQueryDBDataModel(DataTestKit.staff("layerpage3"),
                "/* all staff */ SELECT id FROM staff ORDER BY id", recorder, null, new Parameter[0], 2);
        readAllPages(model);
        // row 0, row 2 (the connection is let go after a page's worth of rows), then row 1 again
        assertEquals(3, recorder.sqls.size());
        model.release();
    }
}
