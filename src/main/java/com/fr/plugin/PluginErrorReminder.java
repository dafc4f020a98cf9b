/*
 * Logs a localized error naming the plugin when its license has expired or it reports an error
 * code, and does nothing for a null context. The error text key is the prefix plus the code's
 * description.
 */
package com.fr.plugin;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.error.PluginErrorCode;

public abstract class PluginErrorReminder{

    private static final String ERROR_CODE_I18N_PREFIX = "FR-Plugin_Error_";


    public static void remindLicenseExpired(PluginContext context) {
        if (context == null) {
            return;
        }
        FRLoggerFactory.getLogger().error(
                context.getName() + InterProviderFactory.getProvider().getLocText("FR-Report-Plugin_Expire_Dialog_Text")
        );
    }

    public static void remindError(PluginContext context, PluginErrorCode errorCode) {
        if (context == null) {
            return;
        }
        FRLoggerFactory.getLogger().error(
                context.getName() + InterProviderFactory.getProvider().getLocText(getInterKeyByErrorCode(errorCode))
        );
    }

    private static String getInterKeyByErrorCode(PluginErrorCode errorCode) {
        // For a description "X" the key is "FR-Plugin_Error_X".
        return ERROR_CODE_I18N_PREFIX + errorCode.getDescription();
    }

}
