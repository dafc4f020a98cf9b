/*
 * Renders the layout HTML template named by the cmd parameter into the response for the __layout__
 * op. Names that are blank or fail the folder check get no output at all.
 */
package com.fr.web.core.handlers;

import com.fr.base.TemplateUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LayoutTemplateService extends NoSessionIDService {
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String actionCMD) throws Exception {
        String layoutType = WebUtils.getHTTPRequestParameter(req, "cmd");

        if (StringUtils.isBlank(layoutType) || !isWithinLayoutFolder(layoutType)) {
            return;
        }

        Map params = new HashMap();
        // The template also sees the requested name as its layoutType parameter.
        params.put("layoutType", layoutType);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        // For example, cmd "grid" renders /com/fr/web/core/js/layout/grid.html.
        TemplateUtils.dealWithTemplate("/com/fr/web/core/js/layout/" + layoutType + ".html", writer, params);
        writer.flush();
        writer.close();
    }

    private static boolean isWithinLayoutFolder(String layoutType) {
        // Names containing "..", a backslash or a NUL character are rejected. "../x" fails, while
        // "a/b" passes and maps to layout/a/b.html.
        return !layoutType.contains("..") && layoutType.indexOf('\\') < 0 && layoutType.indexOf('\0') < 0;
    }

    @Override
    public String actionOP() {
        return "__layout__";
    }
}
