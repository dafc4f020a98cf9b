package com.fr.plugin.pack;

import com.fr.stable.StringUtils;

import java.io.File;

/**
 * What the pretreatment of plugins works on: the folder of the plugins and whether to encrypt them.
 */
public class PluginPretreatmentConfig {

    private String baseDir;
    /**
     * False until set.
     */
    private boolean encrypt;

    /**
     * @return true when the base folder is not given or is not a folder
     */
    public boolean invalid() {
        // A blank path, or a path naming a file or nothing, counts as invalid. A path of spaces
        // only is blank.
        return StringUtils.isBlank(baseDir) || !new File(baseDir).isDirectory();
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
}
