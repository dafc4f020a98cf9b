/*
 * Looks up a parameter by name in one of several places: request parameters, request attributes, a
 * JSON map under __parameters__, the session, or a JSON request body. Each getter returns null
 * when the value is absent, and the JSON and body readers swallow errors. The body stream can be
 * read once: the first read stores the raw bytes and every top-level JSON key as request
 * attributes and sets a closed marker, and later calls answer from those attributes.
 */
package com.fr.data;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSON;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractRequestParameterHandler;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DefaultRequestParameterHandler extends AbstractRequestParameterHandler {
    private static DefaultRequestParameterHandler instance = null;

    /**
     * Created lazily on first call; synchronized so concurrent first calls share one instance.
     */
    public synchronized static DefaultRequestParameterHandler getInstance() {
        if (instance == null) {
            instance = new DefaultRequestParameterHandler();
        }
        return instance;
    }


    @Override
    public Object getParameterFromRequest(HttpServletRequest req, String parameterName) {
        return req.getParameter(parameterName);
    }

    @Override
    public Object getParameterFromAttribute(HttpServletRequest req, String parameterName) {
        return req.getAttribute(parameterName);
    }

    @Override
    public Object getParameterFromJSONParameters(HttpServletRequest req, String parameterName) {
        Object jsonObj = null;
        // The request parameter takes precedence; the attribute's toString is used only when no
        // such parameter exists.
        String json = req.getParameter("__parameters__");
        if (json == null) {
            Object object = req.getAttribute("__parameters__");
            json = object == null ? null : object.toString();
        }
        if (json != null) {
            // The JSON is parsed again on every lookup, and a parse failure yields an empty map,
            // so the result is then null.
            Map<String, Object> parameterValues = parseJSONMap(json);
            jsonObj = parameterValues.get(parameterName);
        }
        return jsonObj;
    }

    private Map<String, Object> parseJSONMap(final String src) {
        if (StringUtils.isEmpty(src)) {
            return Collections.emptyMap();
        }

        Map<String, Object> jsonMap = null;
        try {
            //从前端传过来可能加密
            String json = CodeUtils.decodeText(src);
            // Decoded text framed by braces is parsed directly; anything else is URL-decoded as
            // UTF-8 first, so text like %7B%22a%22%3A1%7D becomes {"a":1} before parsing.
            if (json.startsWith("{") && json.endsWith("}")) {
                jsonMap = GeneralUtils.jsonString2Map(json);
            } else {
                json = URLDecoder.decode(json, "UTF-8");
                jsonMap = GeneralUtils.jsonString2Map(json);
            }
        } catch (Exception e) {
            jsonMap = Collections.emptyMap();
        }

        return jsonMap;
    }

    /**
     * 从session中取参数值
     *
     * @param req           请求对象
     * @param parameterName 参数名
     * @return 参数值
     */
    @Override
    public Object getParameterFromSession(HttpServletRequest req, String parameterName) {
        Object jsonObj = null;
        // getSession(false) avoids creating a session just to look a value up; with no session the
        // result is null.
        HttpSession session = req.getSession(false);
        if (session != null) {
            jsonObj = session.getAttribute(parameterName);
        }
        return jsonObj;
    }

    /**
     * 从request的inputstream中获取参数值
     *
     * @param req           请求对象
     * @param parameterName 参数名
     * @return 参数名对应的参数值
     */
    @Override
    public Object getParameterFromRequestInputStream(HttpServletRequest req, String parameterName) {
        Object jsonObj = null;
        try {
            String contentType = req.getContentType();
            /*
             * 排除上传图片时会走这，用这个request装入inputstream会导致Workbook.readFile抛出异常
             * 只有redirect时(database alert的url跳转)不排除。
             */
            if (contentType != null && contentType.startsWith("multipart/form-data") && (req.getParameter("__redirect_from") == null)) {
                return jsonObj;
            }

            // The stream cannot be read a second time, so once the marker is set lookups use the
            // attributes copied by the first read.
            if (req.getAttribute("__STREAMCLOSED__") != null) {
                return req.getAttribute(parameterName);
            }
            ServletInputStream sis = req.getInputStream();
            if (sis == null) {
                return jsonObj;
            }
            byte[] bytes = IOUtils.inputStream2Bytes(sis);
            // The marker is set before the empty check, so an empty body is read only once and
            // later calls fall through to plain attribute lookup.
            req.setAttribute("__STREAMCLOSED__", "");
            if (bytes == null || bytes.length == 0) {
                return jsonObj;
            }

            req.setAttribute(DataBaseUtils.REQ_IN, bytes);

            // The body charset comes from the __CHARSET__ parameter, or UTF-8 when that is missing
            // or empty.
            String charset = req.getParameter("__CHARSET__");
            charset = StringUtils.isEmpty(charset) ? "UTF-8" : charset;
            String streamStr = new String(bytes, charset);
            // The body must be a JSON object; each top-level key is copied into a request
            // attribute, replacing any attribute of the same name.
            JSONObject jo = JSONFactory.createJSON(JSON.OBJECT, streamStr);
            Iterator it = jo.keys();
            while (it.hasNext()) {
                final String key = (String) it.next();
                req.setAttribute(key, jo.get(key));
            }
            jsonObj = jo.get(parameterName);
        } catch (Exception e) {
        } catch (Error e1) {
        }
        // An exception or error before the final lookup leaves null as the result, though the body
        // bytes and closed marker may already be stored.
        return jsonObj;
    }
}
