/*
 * Checks how StoreProcedureAssist.findMatch picks one result of a stored procedure from a call
 * name of the form prefix_suffix. It picks the result whose name the call ends with, otherwise the
 * first result, and an empty model when there are no results. Names that cannot be split or that
 * fit ambiguously throw IllegalArgumentException. model() builds a one-column result with no rows,
 * so only the names matter.
 */
package com.fr.data.api;

import com.fr.data.impl.storeproc.ProcedureDataModel;
import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class StoreProcedureAssistTest {

    private static ProcedureDataModel model(String name) {
        return new ProcedureDataModel(name, new String[]{"c"}, new ArrayList<Object[]>());
    }

    @Test
    public void callNamePicksTheResultItEndsWith() {
        ProcedureDataModel[] dms = {model("Table1"), model("out_cur")};
        // Worked case: "sales_out_cur" ends with "out_cur", so that result is chosen. The other
        // result is kept in its components under the prefix plus its own name, "sales_Table1".
        ProcedureDataModel match = StoreProcedureAssist.findMatch(dms, "sales_out_cur");
        assertEquals("out_cur", match.getName());
        assertSame(dms[0], match.getDataModelComponents().get("sales_Table1"));
        assertEquals(1, match.getDataModelComponents().size());

        // No result name ends the call "sales_other", so the first result is returned.
        assertSame(dms[0], StoreProcedureAssist.findMatch(dms, "sales_other"));
        assertSame(ProcedureDataModel.EMPTY, StoreProcedureAssist.findMatch(new ProcedureDataModel[0], "x_y"));
    }

    @Test
    public void unsplittableOrAmbiguousNamesAreRejected() {
        // "sales" contains no underscore, while "p_b_c" ends with both "b_c" and "c".
        for (String name : new String[]{"sales", "p_b_c"}) {
            try {
                StoreProcedureAssist.findMatch(new ProcedureDataModel[]{model("b_c"), model("c")}, name);
                fail(name);
            } catch (IllegalArgumentException expected) {
                // rejected
            }
        }
    }
}
