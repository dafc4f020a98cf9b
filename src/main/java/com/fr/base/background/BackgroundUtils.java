/*
 * Turns a possibly null background into its web JSON config, falling back to JSONObject.EMPTY when
 * the background is null or building the config fails.
 */
package com.fr.base.background;

import com.fr.base.FRContext;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

public class BackgroundUtils {
    public static JSONObject jsonBackground(Background background, Repository repository) {
        if (background == null) {
            return JSONObject.EMPTY;
        }
        try {
            return background.createJSONConfig(repository);
        } catch (JSONException e) {
            // The failure is logged and swallowed so callers always receive a JSONObject.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return JSONObject.EMPTY;
    }
}
