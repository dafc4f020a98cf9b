/*
 * Runs as an Ant task. Ant first calls the setters, which fill one shared pretreatment config with
 * the base directory and encrypt flag. execute then rejects an invalid config, starts the plugin
 * system and passes the config to plugin pretreatment, wrapping any failure in a BuildException.
 */
package com.fr.plugin.pack;

import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.manage.PluginStartup;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class PluginPretreatmentTask extends Task {

    private final PluginPretreatmentConfig config = new PluginPretreatmentConfig();

    @Override
    public void execute() throws BuildException {
        if (config.invalid()) {
            throw new BuildException("Invalid encrypt properties.");
        }
        PluginStartup.start();
        try {
            PluginManager.pretreatment(config);
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

    public void setBaseDir(String baseDir){
        config.setBaseDir(baseDir);
    }

    public void setEncrypt(boolean encrypt) {
        this.config.setEncrypt(encrypt);
    }

}
