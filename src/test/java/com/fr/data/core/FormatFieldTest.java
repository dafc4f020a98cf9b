/*
 * Checks the format catalogue: its JSON array of eight entries, lookups between names and category
 * codes in both directions, sample strings built from one fixed number, and the Format objects it
 * returns for each category.
 */
package com.fr.data.core;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.TextFormat;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FormatFieldTest {

    @Test
    public void catalogueSamplesAndFormats() throws Exception {
        FormatField field = FormatField.getInstance();
        JSONArray array = field.createJSONArray();
        assertEquals(8, array.length());
        // Each entry sits at the index equal to its category code, so indexing the array by
        // PERCENT finds the percent entry.
        JSONObject percent = (JSONObject) array.get(FormatField.FormatContents.PERCENT);
        assertEquals(FormatField.FormatContents.PERCENT, percent.getInt("contents"));
        assertEquals(field.getName(FormatField.FormatContents.PERCENT), percent.getString("key"));
        for (int type = 0; type < 8; type++) {
            assertEquals(type, field.getContents(field.getName(type)));
        }

        assertEquals("12,345.68", field.getFormatValue(FormatField.FormatContents.NUMBER, "#,##0.00"));
        // The sample value 12345.6789 times 100 is 1234567.89, which the pattern #0% rounds to
        // 1234568%.
        assertEquals("1234568%", field.getFormatValue(FormatField.FormatContents.PERCENT, "#0%"));
        assertEquals("12345.6789", field.getFormatValue());
        assertEquals(new SimpleDateFormat("yyyy").format(new java.util.Date()), field.getFormatValue(FormatField.FormatContents.DATE, "yyyy"));

        // 0.125 rounds up to 0.13 here, where half-even rounding would give 0.12.
        assertEquals("0.13", ((CoreDecimalFormat) field.getFormat(FormatField.FormatContents.NUMBER, "#0.00")).formatRoundingModeUp(0.125));
        assertTrue(field.getFormat(FormatField.FormatContents.TIME, "HH:mm") instanceof SimpleDateFormat);
        assertSame(TextFormat.getInstance(), field.getFormat(FormatField.FormatContents.TEXT, null));
        // Large numbers print as plain digits, not in exponent form.
        assertEquals("100000000000000000000", TextFormat.getInstance().format(1.0E20));
    }
}
