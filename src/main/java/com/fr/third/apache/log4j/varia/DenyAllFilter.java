package com.fr.third.apache.log4j.varia;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This filter drops all logging events.
 * <p>
 * <p>You can add this filter to the end of a filter chain to
 * switch from the default "accept all unless instructed otherwise"
 * filtering behaviour to a "deny all unless instructed otherwise"
 * behaviour.
 *
 */
public class DenyAllFilter extends Filter {

    /**
     * Always returns {@link Filter#DENY}
     * regardless of the {@link  LoggingEvent} parameter.
     */
    public int decide(LoggingEvent event) {
        return Filter.DENY;
    }

    /**
     * No options are exposed, so this returns null rather than an empty array.
     */
    public String[] getOptionStrings() {
        return null;
    }

    /**
     * Every key and value is ignored; the filter has no settings.
     */
    public void setOption(String key, String value) {
    }
}
