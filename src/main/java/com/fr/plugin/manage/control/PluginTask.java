package com.fr.plugin.manage.control;

import com.fr.plugin.context.PluginMarker;

/**
 * A plugin task, such as one another task has to wait for: what to do, to which plugin and, for an
 * update, to which version.
 */
public class PluginTask {

    private final PluginControlType controlType;
    private final PluginMarker marker;
    private final PluginMarker toMarker;

    /**
     * toMarker only means something for Update. Install and Uninstall take null. Nothing here
     * checks that the two agree.
     */
    public PluginTask(PluginControlType controlType, PluginMarker marker, PluginMarker toMarker) {
        this.controlType = controlType;
        this.marker = marker;
        this.toMarker = toMarker;
    }

    public PluginControlType getControlType() {
        return controlType;
    }

    public PluginMarker getMarker() {
        return marker;
    }

    /**
     * @return the version an update goes to; null for other tasks
     */
    public PluginMarker getToMarker() {
        return toMarker;
    }
}
