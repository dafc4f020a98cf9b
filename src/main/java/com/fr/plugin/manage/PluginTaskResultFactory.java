/*
 * Builds the PluginTaskResult for a task that succeeded, or for one that failed with a given
 * PluginErrorCode.
 */
package com.fr.plugin.manage;

import com.fr.plugin.error.PluginErrorCode;
import com.fr.plugin.manage.control.PluginTaskResult;

public interface PluginTaskResultFactory {
    PluginTaskResult success();

    PluginTaskResult failed(PluginErrorCode errorCode);
}
