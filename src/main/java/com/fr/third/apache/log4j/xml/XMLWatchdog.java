package com.fr.third.apache.log4j.xml;

import org.apache.log4j.LogManager;
import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Check for changes to an XML configuration file.
 */
class XMLWatchdog extends FileWatchdog {

    XMLWatchdog(String filename) {
        super(filename);
    }


    /**
     * Call <code>DOMConfigurator.doConfigure</code> with the
     * <code>filename</code> to reconfigure log4j.
     */
    public void doOnChange() {
        // A fresh DOMConfigurator is built on each change and applied to the current global
        // repository.
        new DOMConfigurator().doConfigure(filename,
                LogManager.getLoggerRepository());
    }
}
