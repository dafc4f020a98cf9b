/*
 * Gives embedded resources a last-modified stamp chosen by resource name; the toolbar stylesheet
 * reports the icon manager's time instead.
 */
package com.fr.web;

import com.fr.base.IconManager;
import com.fr.general.ComparatorUtils;

public class ResourcesModifyManager {
    private static ResourcesModifyManager instance = new ResourcesModifyManager();

    public static ResourcesModifyManager getInstance() {
        return instance;
    }

    /**
     * Stays -1 until updateEmbTime is first called.
     */
    private long embModify = -1;

    public void updateEmbTime() {
        this.embModify = System.currentTimeMillis();
    }


    public long getEmbLastModified(String em) {
        if (ComparatorUtils.equals("toolbar.css", em)) {
            return IconManager.getLastModified();
        } else {
            return this.embModify;
        }
    }
}
