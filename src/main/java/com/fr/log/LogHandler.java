package com.fr.log;

/**
 * Wraps a handler of the logging back end (for log4j, an Appender) to be added to the logger.
 */
public interface LogHandler<T> {

    /**
     * T is whatever handler type the logging back end takes.
     */
    T getHandler();
}
