package com.fr.general;

import com.fr.dav.LocalEnv;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.resource.ResourceLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General helpers: class loading, value to text, JSON text to map, the build number.
 */
public class GeneralUtils {

    // a parameter in a formula: $name
    private static final Pattern PARAMETER = Pattern.compile("\\$([\\p{L}_][\\p{L}\\p{N}_]*)");

    private GeneralUtils() {
    }

    /**
     * Loads the class with the thread's context class loader, then with the project's loader.
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        return ResourceLoader.classForName(className);
    }

    /**
     * The value's text; null gives "".
     */
    public static String objectToString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The top-level pairs of a JSON object text.
     */
    public static Map<String, Object> jsonString2Map(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
            String key = it.next();
            // Values go in as get returns them; only the top level becomes a map.
            map.put(key, jo.get(key));
        }
        return map;
    }

    /**
     * The build number: the text of the local env's build file (report_build.txt on the class path,
     * stamped with the build date by the build), or "" when there is no such env or file.
     */
    public static String readBuildNO() {
        EnvProvider env = GeneralContext.getEnvProvider();
        // Any other env gives "" without reading anything; trim drops the file's trailing newline.
        return env instanceof LocalEnv ? IOUtils.readResourceAsString(((LocalEnv) env).getBuildFilePath()).trim() : "";
    }

    /**
     * Adds the names of the parameters ($name) a formula value refers to, each once and in the
     * order met, to the list of parameters to evaluate first.
     */
    public static void dealBuidExecuteSequence(Object value, List parametersList, Calculator calculator) {
        // Values that are not formulas have no parameters to add.
        if (!(value instanceof FormulaProvider)) {
            return;
        }
        String content = ((FormulaProvider) value).getContent();
        if (content == null) {
            return;
        }
        // A name starts with a letter or "_", then has letters, digits or "_": "$a1+$_b*$a1" adds
        // a1, then _b.
        Matcher matcher = PARAMETER.matcher(content);
        while (matcher.find()) {
            String name = matcher.group(1);
            // Names already in the list, whether added here or before, are not added again, which
            // keeps the first-met order.
            if (!parametersList.contains(name)) {
                parametersList.add(name);
            }
        }
    }
}
