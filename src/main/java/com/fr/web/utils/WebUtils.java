package com.fr.web.utils;

import com.fr.BaseWebUtils;
import com.fr.base.ConfigManagerFactory;
import com.fr.base.TemplateUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractRequestParameterCollector;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reading requests and writing responses the way every service of the server does.
 */
public class WebUtils {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private WebUtils() {
    }

    /**
     * @return the parameter of that name (else one whose name differs only in case), with the
     * client's [xxxx] escapes decoded; null when the request has none
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        // An exact name match wins. The case-insensitive scan below runs only when there is none,
        // and it takes the first match in enumeration order.
        String value = req.getParameter(name);
        if (value == null) {
            Enumeration names = req.getParameterNames();
            while (names != null && names.hasMoreElements()) {
                // String.valueOf because the raw Enumeration gives Objects.
                String other = String.valueOf(names.nextElement());
                if (other.equalsIgnoreCase(name)) {
                    value = req.getParameter(other);
                    break;
                }
            }
        }
        // Decoding applies only to a value that was found, so a missing parameter stays null.
        return value == null ? null : CodeUtils.decodeText(value);
    }

    /**
     * @return whether the parameter is "true" (in any case)
     */
    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String name) {
        // parseBoolean(null) is false, so a missing parameter reads as false.
        return Boolean.parseBoolean(getHTTPRequestParameter(req, name));
    }

    /**
     * @return the response's writer, encoding in the server charset unless a content type with a
     * charset was set before
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        String contentType = res.getContentType();
        // A charset already given in the content type is kept. setCharacterEncoding must come
        // before getWriter, because the writer's encoding is fixed when it is obtained.
        if (contentType == null || !contentType.toLowerCase().contains("charset")) {
            res.setCharacterEncoding(ConfigManagerFactory.getProviderInstance().getServerCharset());
        }
        return res.getWriter();
    }

    /**
     * Sets the content type of a resource from its file name (JS and CSS in the server charset).
     */
    public static void setResourceContentType(String name, HttpServletResponse res) {
        String charset = ConfigManagerFactory.getProviderInstance().getServerCharset();
        // A null name becomes "". Then, like any unlisted extension, it leaves the content type
        // unchanged. Image types carry no charset.
        String lower = name == null ? "" : name.toLowerCase();
        if (lower.endsWith(".js")) {
            res.setContentType("text/javascript;charset=" + charset);
        } else if (lower.endsWith(".css")) {
            res.setContentType("text/css;charset=" + charset);
        } else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            res.setContentType("text/html;charset=" + charset);
        } else if (lower.endsWith(".png")) {
            res.setContentType("image/png");
        } else if (lower.endsWith(".gif")) {
            res.setContentType("image/gif");
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            res.setContentType("image/jpeg");
        } else if (lower.endsWith(".svg")) {
            res.setContentType("image/svg+xml");
        }
    }

    /**
     * @return the client's locale, or the server's language when the request names none
     */
    public static Locale getLocale(HttpServletRequest req) {
        // The Accept-Language check is needed because getLocale falls back to the server default
        // when the header is absent.
        if (req != null && req.getHeader("Accept-Language") != null && req.getLocale() != null) {
            return req.getLocale();
        }
        return GeneralContext.getLocale();
    }

    /**
     * @return the servlet's URL path, e.g. "/webroot/ReportServer"
     */
    public static String createServletURL(HttpServletRequest req) {
        // For example, "/webroot" + "/ReportServer" gives "/webroot/ReportServer".
        return req.getContextPath() + req.getServletPath();
    }

    /**
     * Writes the class-path HTML template with the given values as the response.
     */
    public static void writeOutTemplate(String template, HttpServletResponse res, Map map) throws IOException {
        // Set first, so createPrintWriter sees a charset and does not override it.
        res.setContentType("text/html;charset=" + ConfigManagerFactory.getProviderInstance().getServerCharset());
        PrintWriter writer = createPrintWriter(res);
        TemplateUtils.dealWithTemplate(template, writer, map);
        writer.flush();
        // Closes the response writer, so nothing more can be written after the template.
        writer.close();
    }

    /**
     * @return the real WEB-INF directory, or "" for a packed war
     */
    public static String getWebINFPath(ServletContext context) {
        return BaseWebUtils.getWebINFPath(context);
    }

    /**
     * @return the parameters a template runs with: a copy without the server's own request
     * parameters (op, cmd, sessionID, ...), compared ignoring case
     */
    public static Map dealWithExecuteParamMap(Map parameterMap) {
        // Works on a copy, so the caller's map is left as it was.
        Map result = new HashMap(parameterMap);
        String[] filters = BaseSessionFilterParameterManager.getFilterParameters();
        for (Iterator it = result.keySet().iterator(); it.hasNext(); ) {
            String key = String.valueOf(it.next());
            for (String filter : filters) {
                // Empty filter names are skipped. Removing through the iterator keeps the key-set
                // iteration valid.
                if (StringUtils.isNotEmpty(filter) && filter.equalsIgnoreCase(key)) {
                    it.remove();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @return all parameters of the request, each source overriding the ones before it: session
     * attributes, request attributes, request parameters, the "__parameters__" JSON, a JSON body
     */
    public static Map parameters4SessionIDInfor(HttpServletRequest req) {
        AbstractRequestParameterCollector collector = DefaultRequestParameterCollector.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        // The order is the precedence: each putAll overwrites keys from the sources before it.
        map.putAll(collector.getParametersFromSession(req));
        map.putAll(collector.getParametersFromAttribute(req));
        map.putAll(collector.getParametersFromParameter(req));
        // Gets the map built so far as well as the request.
        map.putAll(collector.getParametersFromJSON(req, map));
        map.putAll(collector.getParametersFromReqInputStream(req));
        return map;
    }
}
