package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * Something whose value depends on names (parameters, cells) that must be known first.
 */
public interface DependenceProvider {

    /**
     * @return the names this depends on
     */
    String[] dependence(CalculatorProvider calculator);
}
