package com.fr.stable;

import java.util.regex.Pattern;

/**
 * A named value handed to formulas, templates and data sets.
 */
public interface ParameterProvider {

    /**
     * A place holder "${...}" in a text; the part between the braces is a name or an expression.
     */
    Pattern PARAMETERPATTERN = Pattern.compile("\\$\\{[^{}]*\\}");

    /**
     * The pattern finds only innermost place holders: in "${a${b}}" it matches "${b}".
     */
    String getName();

    Object getValue();
}
