/*
 * Gathers request parameters into separate maps from session attributes, request attributes, query
 * or form parameters, and a JSON request body. A helper also unpacks a JSON string held under
 * __parameters__. Names pass through CodeUtils.decodeText first. getInstance hands out one lazily
 * created instance. The body reader caches the bytes in request attributes, so later calls on the
 * same request see the same body.
 */
package com.fr.web.utils;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.fun.impl.AbstractRequestParameterCollector;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 从http请求中获取相关参数
 */
public class DefaultRequestParameterCollector extends AbstractRequestParameterCollector {

    private static DefaultRequestParameterCollector instance;

    /**
     * The method is synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static DefaultRequestParameterCollector getInstance() {
        if (instance == null) {
            instance = new DefaultRequestParameterCollector();
        }

        return instance;
    }

    public Map<String, Object> getParametersFromSession(HttpServletRequest req) {

        // getSession(false) does not create a session, so with none an empty map is returned. Only
        // this collector upper-cases its keys.
        HttpSession session = req.getSession(false);
        Map map = new HashMap();
        if (session == null) {
            return map;
        }

        Enumeration enu = session.getAttributeNames();
        Object name;

        while (enu.hasMoreElements()) {
            name = enu.nextElement();
            map.put(CodeUtils.decodeText("" + name).toUpperCase(), session.getAttribute("" + name));
        }

        return map;
    }

    public Map<String, Object> getParametersFromAttribute(HttpServletRequest req) {

        Map map = new HashMap();
        Enumeration enu = req.getAttributeNames();

        Object name;
        String str;
        while (enu.hasMoreElements()) {
            name = enu.nextElement();
            str = CodeUtils.decodeText("" + name);
            try {
                // Case-insensitive replacement works one way only. If NAME is already stored, a
                // later name removes it and is stored as name, but the reverse order keeps both. A
                // failure skips just that name.
                if (map.containsKey(str.toUpperCase())) {
                    map.remove(str.toUpperCase());
                }
                map.put(str, WebUtils.getHTTPRequestParameter(req, "" + name));
            } catch (Exception exe) {
                continue;
            }
        }

        return map;
    }


    public Map<String, Object> getParametersFromParameter(HttpServletRequest req) {

        Map map = new HashMap();
        Enumeration enu = req.getParameterNames();
        String str;
        Object name;

        while (enu.hasMoreElements()) {
            name = enu.nextElement();
            str = CodeUtils.decodeText("" + name);
            try {
                if (map.containsKey(str.toUpperCase())) {
                    map.remove(str.toUpperCase());
                }
                map.put(str, WebUtils.getHTTPRequestParameter(req, "" + name));
                // The reportlet, formlet and chartlet values are also copied under reportName,
                // formletName and chartName.
                if ("reportlet".equalsIgnoreCase(str)) {
                    map.put("reportName", WebUtils.getHTTPRequestParameter(req, "" + name));
                }
                if ("formlet".equalsIgnoreCase(str)) {
                    map.put("formletName", WebUtils.getHTTPRequestParameter(req, "" + name));
                }
                if ("chartlet".equalsIgnoreCase(str)) {
                    map.put("chartName", WebUtils.getHTTPRequestParameter(req, "" + name));
                }
                // The name is also stored URL-decoded, so my+name is stored again as my name. If
                // decoding throws, the entries put above remain.
                map.put(URLDecoder.decode(str, "UTF-8"), WebUtils.getHTTPRequestParameter(req, "" + name));
            } catch (Exception exe) {
                continue;
            }
        }

        return map;
    }

    public Map<String, Object> getParametersFromJSON(HttpServletRequest req, Map<String, Object> parameterMap) {
        Map<String,Object> map = new HashMap<String, Object>();
        // Only a String value is unpacked. Anything else returns an empty map and leaves
        // parameterMap untouched.
        Object obj = parameterMap.get("__parameters__");
        if (obj instanceof String){
            try {
                map = GeneralUtils.jsonString2Map((String) obj);
                for (Map.Entry<String,Object> entry : map.entrySet()){
                    String name = entry.getKey();
                    // The caller's map is modified here. Keys matching each JSON name upper-cased
                    // are removed, then __parameters__ itself is removed. On a parse error both
                    // stay and an empty map is returned.
                    if (parameterMap.containsKey(name.toUpperCase())) {
                        parameterMap.remove(name.toUpperCase());
                    }
                }
                parameterMap.remove("__parameters__");
            } catch (JSONException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        return map;
    }

    public Map<String, Object> getParametersFromReqInputStream(HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>();
        String paramsJSON = "";
        try {
            byte[] jsonBytes = null;
            // The body can be read only once. The first call marks the request with
            // __STREAMCLOSED__ and keeps non-empty bytes in __inputstream__, and later calls read
            // that attribute instead. An empty body is not cached, so later calls also get an
            // empty map.
            if (req.getAttribute("__STREAMCLOSED__") == null) {
                ServletInputStream sis = req.getInputStream();
                if (sis == null) {
                    return map;
                }
                jsonBytes = IOUtils.inputStream2Bytes(sis);
                req.setAttribute("__STREAMCLOSED__", "");
                if (jsonBytes.length > 0) {
                    req.setAttribute("__inputstream__", jsonBytes);
                }
            } else {
                jsonBytes = (byte[])req.getAttribute("__inputstream__");
            }
            if (jsonBytes == null || jsonBytes.length == 0) {
                return map;
            }
            paramsJSON = new String(jsonBytes, "UTF-8");

            // Only text that starts with { and ends with } is parsed, and its top-level keys are
            // copied with their raw JSON values. Any other body yields an empty map.
            if (paramsJSON.startsWith("{") && paramsJSON.endsWith("}")) { //处理JSON字符串
                JSONObject jo = new JSONObject(paramsJSON);
                Iterator iterator = jo.keys();
                String key = null;

                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    map.put(key, jo.get(key));
                }
            }
        } catch (Exception ex) {
            FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
        } catch (Error e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return map;
    }

}
