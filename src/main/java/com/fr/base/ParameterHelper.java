package com.fr.base;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Finds and fills the "${...}" place holders of texts.
 */
public class ParameterHelper {

    private ParameterHelper() {
    }

    /**
     * @param text a text with place holders; each may hold a name or a formula
     * @param hasColumnRow whether names of cells ("A1") count as parameters
     * @return a parameter (without value) for each distinct name used in the place holders, function
     * names and texts in quotes left out
     */
    public static Parameter[] analyze4Parameters(String text, boolean hasColumnRow) {
        // The set keeps first-use order and drops repeats: "${a+b+a}" gives a, then b.
        Set<String> names = new LinkedHashSet<String>();
        Matcher matcher = ParameterProvider.PARAMETERPATTERN.matcher(text == null ? "" : text);
        while (matcher.find()) {
            // This strips the leading "${" and the trailing "}", e.g. "${a+b}" gives "a+b".
            String inside = matcher.group().substring(2, matcher.group().length() - 1);
            for (int i = 0; i < inside.length(); ) {
                char c = inside.charAt(i);
                // A quoted text is skipped up to its closing quote; with no closing quote the rest
                // is skipped.
                if (c == '"' || c == '\'') {
                    int close = inside.indexOf(c, i + 1);
                    i = close < 0 ? inside.length() : close + 1;
                } else if (Character.isJavaIdentifierStart(c)) {
                    int start = i;
                    while (i < inside.length() && Character.isJavaIdentifierPart(inside.charAt(i))) {
                        i++;
                    }
                    String name = inside.substring(start, i);
                    // A name followed by "(", with spaces allowed before it, is a function and is
                    // left out.
                    boolean call = inside.substring(i).trim().startsWith("(");
                    // The leading $ is dropped, so "$a" and "a" give one parameter.
                    if (name.startsWith("$")) {
                        name = name.substring(1);
                    }
                    // Names that parse as a cell, such as A1, count only when hasColumnRow is set.
                    if (!call && name.length() > 0 && (hasColumnRow || ColumnRow.valueOf(name) == ColumnRow.ERROR)) {
                        names.add(name);
                    }
                } else if (Character.isDigit(c)) {
                    while (i < inside.length() && Character.isLetterOrDigit(inside.charAt(i))) {
                        i++;
                    }
                } else {
                    i++;
                }
            }
        }
        Parameter[] parameters = new Parameter[names.size()];
        int i = 0;
        for (String name : names) {
            parameters[i++] = new Parameter(name);
        }
        return parameters;
    }

    /**
     * @return the template with each place holder replaced by its value, the parameters as names;
     * the template as it is when a place holder fails
     */
    public static String analyze4Templatee(String template, Parameter[] parameters) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Parameter parameter : parameters) {
            map.put(parameter.getName(), parameter.getValue());
        }
        try {
            return TemplateUtils.renderWithMap(template, map);
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return template;
        }
    }
}
