/*
 * Finds a named value for an http request through DefaultRequestParameterHandler. It tries five
 * sources in a fixed order and stops at the first non-null answer. The integer variant converts
 * that answer and falls back to a default.
 */
package com.fr.data;

import javax.servlet.http.HttpServletRequest;

/**
 * 从 http 请求里取参数: 依次找请求参数, 请求属性, __parameters__ 里的 JSON, session, 请求体.
 */
public class NetworkHelper {

    private NetworkHelper() {
    }

    /**
     * @param req           请求
     * @param parameterName 参数名
     * @return 参数值, 都找不到时为 null
     */
    public static Object getHTTPRequestParameter(HttpServletRequest req, String parameterName) {
        // If either argument is null, the result is null and the handler is never consulted.
        if (req == null || parameterName == null) {
            return null;
        }
        DefaultRequestParameterHandler handler = DefaultRequestParameterHandler.getInstance();
        // Order decides ties: a request parameter wins over an attribute, JSON, session or body
        // value with the same name.
        Object value = handler.getParameterFromRequest(req, parameterName);
        if (value == null) {
            value = handler.getParameterFromAttribute(req, parameterName);
        }
        if (value == null) {
            value = handler.getParameterFromJSONParameters(req, parameterName);
        }
        if (value == null) {
            value = handler.getParameterFromSession(req, parameterName);
        }
        if (value == null) {
            value = handler.getParameterFromRequestInputStream(req, parameterName);
        }
        return value;
    }

    /**
     * @param defaultValue 没有参数或参数不是整数时的值
     * @return 整数参数
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String parameterName, int defaultValue) {
        Object value = getHTTPRequestParameter(req, parameterName);
        if (value instanceof Number) {
            // Numbers are truncated, so 3.7 gives 3.
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed first, so " 42 " gives 42, while "4.5" or "abc" throws
            // NumberFormatException and yields the default.
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
