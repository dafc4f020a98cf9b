/*
 * Writes error responses for web requests and runs weblets, logging rather than throwing any
 * exception they raise. An error can go out as a JSON object with the message and stack trace, or
 * as an HTML page. For the page path, the message is HTML-encoded, a localized solution is looked
 * up, and a page is written from a built-in template or from a configured custom one. A request
 * with the frload parameter gets a JavaScript alert instead of a page.
 */
package com.fr.web.core;

import com.fr.base.ConfigManagerFactory;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.FRException;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.SolutionCenter;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HandlerMethodHelper {
    private static final String DEFAULT_ERROR_TEMPLATE = "/com/fr/web/core/errorIframe.html";
    private static final int DEFAULT_ERROR_CODE = -1;

    /**
     * Only positive codes get an errorCode key, so the default -1 adds none. When there is no
     * throwable, the exception field holds the code itself, for example -1. When a throwable is
     * present, the field holds its plain stack trace without HTML encoding.
     */
    private static void createJSONObject(HttpServletResponse res, String message, Throwable e, int errorCode) {
        JSONObject jo = new JSONObject();
        PrintWriter writer = null;
        try {
            writer = WebUtils.createPrintWriter(res);
            if (errorCode > 0) {
                jo.put("errorCode", errorCode);
            }
            jo.put("message", message);
            jo.put("exception", e == null ? errorCode : createThrowableMessage(e, false));
            writer.println(jo);
            writer.flush();
            writer.close();
        } catch (Exception e1) {
            try {
                jo.put("exception", e == null ? errorCode : createThrowableMessage(e, false));
            } catch (JSONException e2) {
                FRLoggerFactory.getLogger().error(e1.getMessage(), e1);
            }
        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }

    /**
     * Prints the full stack trace into a string. The processStyle flag HTML-encodes the trace so
     * it can be embedded in an error page; the JSON path passes false and keeps the raw text.
     */
    private static String createThrowableMessage(Throwable throwable, boolean processStyle) {
        StringWriter sw = new StringWriter();
        PrintWriter print = new PrintWriter(sw);
        throwable.printStackTrace(print);
        try {
            return processStyle ? CodeUtils.htmlEncode(sw.toString()) : sw.toString();
        } finally {
            print.flush();
            print.close();
        }
    }

    /**
     * Renders the configured custom error template and throws if the environment is missing. The
     * caller catches any exception and falls back to the built-in template.
     */
    private static void userDefineHandler(HttpServletRequest req, HttpServletResponse res, Map parameters)
            throws Exception {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            throw new IllegalStateException("Env is null..");
        }
        String errorTemplate = ConfigManagerFactory.getProviderInstance().getErrorTemplate();

        //如果是html直接输出  其他就转发。
        if (StringUtils.isEmpty(errorTemplate) || errorTemplate.endsWith(".html")) {
            String filePath = env.getPath();
            // The template path is taken relative to the parent directory of the environment path.
            // For example, an environment at /web/WEB-INF with template err.html resolves to
            // /web/err.html.
            File file = new File(StableUtils.pathJoin(new File(filePath).getParent(), errorTemplate));
            PrintWriter out = WebUtils.createPrintWriter(res);
            TemplateUtils.dealWithTemplate(new FileInputStream(file), "UTF-8", out, parameters);
            out.flush();
            out.close();
        } else {
            // A leading slash marks a path under the web application, so the context path is
            // prefixed. For example, /err.jsp under context /app becomes /app/err.jsp, which the
            // redirect page then sends the browser to.
            if (errorTemplate.length() > 0 && errorTemplate.charAt(0) == '/') {
                errorTemplate = req.getContextPath() + errorTemplate;
            }
            parameters.put("redirectURL", errorTemplate);
            WebUtils.writeOutTemplate("/com/fr/web/core/errorPostRedirect.html", res, parameters);
        }
    }

    /**
     * Runs the named embedded weblet. Any failure is only logged, so the caller never sees an
     * exception.
     */
    public static void postTemplateOnPC(HttpServletRequest req, HttpServletResponse res,
                                        String postTemplateWebletName, Throwable te, String keyString) {
        Weblet postWeblet = WebletFactory.createEmbeddedWeblet(postTemplateWebletName);
        try {
            postWeblet.dealWeblet(req, res);
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 激活Weblet，并返回。
     *
     * @param req
     * @param res
     * @param keyString
     * @param weblet
     */
    public static void solveWebletOnPC(HttpServletRequest req, HttpServletResponse res, String keyString, Weblet weblet) {
        try {
            weblet.dealWeblet(req, res);
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Uses the built-in error iframe template.
     */
    public static void postErrorMessageOnPC(HttpServletRequest req, HttpServletResponse res, String message, Throwable te) {
        postErrorMessageOnPC(req, res, message, te, DEFAULT_ERROR_TEMPLATE);
    }

    public static void postErrorMessageOnPC(HttpServletRequest req, HttpServletResponse res,
                                            String message, Throwable te, String template) {
        Map parameters = new HashMap();
        if (null == message) {
            message = "";
        }
        // The solution text is matched from the raw, unencoded message in the request's locale.
        // Backslashes are stripped from it before it goes to the template.
        String solution = SolutionCenter.getInstance().findSolution(message, WebUtils.getLocale(req));
        if (StringUtils.isNotEmpty(solution)) {
            parameters.put("solution", solution.replaceAll("\\\\", ""));
        }
        parameters.put("message", CodeUtils.htmlEncode(message));
        parameters.put("duration", ProductConstants.HISTORY);
        parameters.put("companyname", ProductConstants.COMPANY_NAME);
        try {
            /*带frload参数时直接输出alert脚本*/
            if (req.getParameter("frload") != null) {
                PrintWriter writer = WebUtils.createPrintWriter(res);
                // Backslashes are doubled before quotes are escaped, so the backslashes added for
                // quotes are not doubled again. For example, a"b becomes alert("a\"b").
                writer.println(new StringBuffer().append("alert(\"").append(message.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"")).append("\")"));
                writer.flush();
                writer.close();
                return;
            }
            if (te != null) {
                parameters.put("exception", createThrowableMessage(te, true));
            }
            parameters.put("charset", CodeUtils.htmlEncode(ConfigManagerFactory.getProviderInstance().getServerCharset()));
            parameters.put("title", InterProviderFactory.getProvider().getLocText("FR-Engine_Error-Page"));

            // A blank template argument falls back to the built-in template.
            if (StringUtils.isBlank(template)) {
                template = DEFAULT_ERROR_TEMPLATE;
            }

            // A custom template is configured. If rendering it fails, the caller's template is
            // written instead and only the exception message is logged.
            if (StringUtils.isNotEmpty(ConfigManagerFactory.getProviderInstance().getErrorTemplate())) {
                try {
                    userDefineHandler(req, res, parameters);
                } catch (Exception e) {
                    WebUtils.writeOutTemplate(template, res, parameters);
                    FRLoggerFactory.getLogger().error(e.getMessage());
                }
            } else {
                WebUtils.writeOutTemplate(template, res, parameters);
            }
        } catch (IOException exc) {
            FRLoggerFactory.getLogger().errorWithServerLevel(exc.getMessage(), exc);
        }
    }

    public static void postErrorMessageWithJSONObject(HttpServletRequest req, HttpServletResponse res,
                                                      String message, Throwable te) {
        createJSONObject(res, message, te, DEFAULT_ERROR_CODE);
    }

    /**
     * The exception's cause, not the exception itself, supplies the trace, and its own error code
     * decides whether an errorCode key appears.
     */
    public static void postErrorMessageWithJSONObject(HttpServletRequest req, HttpServletResponse res, FRException e) {
        createJSONObject(res, e.getMessage(), e.getCause(), e.getErrorCode());
    }
}
