/*
 * Implements the log4j Configurator interface. Its stream and URL doConfigure overloads take no
 * action on their input or repository, and it holds a PropertyConfigurator instance.
 */
package com.fr.third.apache.log4j.varia;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.Configurator;
import org.apache.log4j.spi.LoggerRepository;

import java.io.InputStream;
import java.net.URL;

public class ReloadingPropertyConfigurator implements Configurator {
    PropertyConfigurator delegate = new PropertyConfigurator();

    public ReloadingPropertyConfigurator() {
    }

    public void doConfigure(InputStream inputStream, LoggerRepository hierarchy) {
    }

    public void doConfigure(URL url, LoggerRepository hierarchy) {
    }
}
