/*
 * Maps error messages to solution tips read from the env home's "solution" folder.
 * keyword.properties maps text fragments to solution keys, and solution_<locale>.properties holds
 * the tip text for each key. findSolution scans for the first keyword found in the message and
 * looks its key up in the locale's file, which is loaded on demand. Loading a solution file also
 * adds each of its keys as a keyword for itself.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class SolutionCenter {

    private static final String FOLDER_NAME = "solution";
    private static final String KEYWORD_NAME = "keyword.properties";

    /**
     * Created on first call to getInstance.
     */
    private static SolutionCenter solutionCenter;

    /**
     * Fragment to solution key. Keys from loaded solution files map to themselves.
     */
    private Map<String, String> keywordCache;
    /**
     * Holds only locales whose file loaded; a failed load adds no entry, so the next lookup tries
     * the file again.
     */
    private Map<Locale, ResourceBundle> solutionCache;

    public static SolutionCenter getInstance() {
        if (solutionCenter == null) {
            solutionCenter = new SolutionCenter();
        }
        return solutionCenter;
    }

    private SolutionCenter() {
        initCache();
    }

    public String findSolution(String errorStr, Locale locale) {
        String result = FRContext.getCurrentEnv().getDefaultSolutionTip();
        // With no error text or no default tip, the default comes back unchanged.
        if (StringUtils.isEmpty(errorStr) || StringUtils.isEmpty(result)) {
            return result;
        }
        //find keyword in error message
        // A copy is walked: loading a locale's solution file below adds its keys to keywordCache.
        for (Map.Entry<String, String> k : new HashMap<String, String>(keywordCache).entrySet()) {
            // Plain substring match. HashMap order is not defined, so when several keywords match,
            // which one is tried first is not fixed.
            if (errorStr.indexOf(k.getKey()) == -1) {
                continue;
            }

            String solutionKey = k.getValue();
            //find solution in keyword
            if (!solutionCache.containsKey(locale)) {
                cacheSolution(locale);
            }
            ResourceBundle rb = solutionCache.get(locale);
            // A keyword whose key is missing from the locale file does not end the search; the
            // loop goes on to the next match.
            if (rb != null && rb.containsKey(solutionKey)) {
                String solution = rb.getString(solutionKey);
                // A blank tip falls back to the default.
                return StringUtils.isEmpty(solution) ? result : solution;
            }
        }
        return result;
    }

    private void initCache() {
        Properties prop = new Properties();
        try {
            String file = StableUtils.pathJoin(ProductConstants.getEnvHome(), FOLDER_NAME, KEYWORD_NAME);
            File target = new File(file);
            // A missing keyword file leaves the properties empty, and load errors are swallowed.
            if (target.exists()) {
                FileInputStream fis = new FileInputStream(file);
                prop.load(new InputStreamReader(fis, "UTF-8"));
                fis.close();
            }
        } catch (Exception e) {
        }
        keywordCache = new HashMap<String, String>((Map) prop);
        solutionCache = new HashMap<Locale, ResourceBundle>();
        // The context locale is loaded up front.
        cacheSolution(GeneralContext.getLocale());
    }

    private void cacheSolution(Locale locale) {
        if (solutionCache.containsKey(locale)) {
            return;
        }
        // For example, locale zh_CN gives "solution_zh_CN.properties".
        String solutionName = "solution_" + locale.toString() + ".properties";
        String solutionPath = StableUtils.pathJoin(ProductConstants.getEnvHome(), FOLDER_NAME, solutionName);
        try {
            PropertyResourceBundle rb = new PropertyResourceBundle(new FileInputStream(solutionPath));
            solutionCache.put(locale, rb);
            Enumeration<String> keys = rb.getKeys();
            String k = null;
            while (keys.hasMoreElements()) {
                k = keys.nextElement();
                keywordCache.put(k, k);
            }
        } catch (Exception e) {
        }

    }
}
