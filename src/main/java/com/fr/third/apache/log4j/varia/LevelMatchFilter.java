/*
 * A log4j filter that compares each event's level with one configured level. On an exact match it
 * returns ACCEPT or DENY, depending on acceptOnMatch. Otherwise it returns NEUTRAL, so later
 * filters in the chain decide.
 */
package com.fr.third.apache.log4j.varia;

import org.apache.log4j.Level;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This is a very simple filter based on <code>Level</code> matching,
 * which can be used to reject messages with specific Level values.
 * <p>
 */
public class LevelMatchFilter extends Filter {

    boolean acceptOnMatch = true;
    Level levelToMatch;


    public
    void setLevelToMatch(String level) {
        // OptionConverter falls back to the null default for a null or unrecognised name, which
        // leaves the filter returning NEUTRAL for every event.
        levelToMatch = OptionConverter.toLevel(level, null);
    }

    public
    String getLevelToMatch() {
        return levelToMatch == null ? null : levelToMatch.toString();
    }


    public
    void setAcceptOnMatch(boolean acceptOnMatch) {
        this.acceptOnMatch = acceptOnMatch;
    }


    public
    boolean getAcceptOnMatch() {
        return acceptOnMatch;
    }


    public
    int decide(LoggingEvent event) {
        if (this.levelToMatch == null)
            return Filter.NEUTRAL;

        boolean matchOccured = false;
        // This is equality, not a threshold: with WARN set, an ERROR event does not match.
        if (this.levelToMatch.equals(event.getLevel())) {
            matchOccured = true;
        }

        if (matchOccured) {
            if (this.acceptOnMatch) {
                return Filter.ACCEPT;
            } else {
                return Filter.DENY;
            }
        } else {
            return Filter.NEUTRAL;
        }
    }
}
