/*
 * Turns a plugin task into controller calls. submitTask dispatches Install and Update tasks, and
 * each online operation first downloads the plugin and only then installs or updates it. Progress
 * from both steps reaches the same callback, and a failed download ends the chain with the
 * download's own result.
 */
package com.fr.plugin.manage.control;

import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.error.PluginErrorCode;
import com.fr.plugin.manage.PluginManager;

public abstract class PluginControllerHelper {

    static void submitTask(PluginTask task, ProgressCallback callback) {
        switch (task.getControlType()) {
            case Install:
                installOnline(task.getMarker(), callback);

                break;
            case Update:
                updateOnline(task.getMarker(), task.getToMarker(), callback);

                break;
            // Any other control type is not handled here and is answered at once with an
            // InnerError failure.
            default:
                callback.done(PluginManager.getTaskResultFactory().failed(PluginErrorCode.InnerError));
        }
    }

    public static void installOnline(final PluginMarker marker,final ProgressCallback callback) {
        PluginManager.getController().download(marker, new ProgressCallback() {
            @Override
            public void updateProgress(String proName, double value) {
                callback.updateProgress(proName, value);
            }

            @Override
            public void done(PluginTaskResult result) {
                if (result.isSuccess()) {
                    // The caller's callback is handed on to install, so it receives the install
                    // result rather than the download result.
                    PluginManager.getController().install(marker, callback);
                } else {
                    callback.done(result);
                }
            }
        });
    }

    public static void updateOnline(final PluginMarker marker,final PluginMarker toMarker,final ProgressCallback callback) {
        // Only the target version is downloaded; the source marker is used just for the update
        // call.
        PluginManager.getController().download(toMarker, new ProgressCallback() {
            @Override
            public void updateProgress(String proName, double value) {
                callback.updateProgress(proName, value);
            }

            @Override
            public void done(PluginTaskResult result) {
                if (result.isSuccess()) {
                    PluginManager.getController().update(marker, toMarker, callback);
                } else {
                    callback.done(result);
                }
            }
        });
    }

}
