/*
 * Tells a user that a plugin has expired, either as a Swing dialog in the designer or as an HTML
 * page written to a servlet response. The public entry points find the plugin name and pass it to
 * the private display methods. The name comes from the sandbox influence detector or, in the
 * deprecated overloads, from a license's plugin ID looked up through PluginLoader. When isSaved is
 * true, each display path first calls recordToDB, which writes the name and the localized expiry
 * text to the error log.
 */
package com.fr.plugin;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.solution.sandbox.PluginInfluenceDetector;
import com.fr.web.utils.WebUtils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.swing.JOptionPane;

public class PluginLicenseMessage {
    private static final String FINERES_ADDON = "http://plugin-shop.example";

    /**
     * Does nothing unless the detector reports plugin influence; the name is taken from the
     * detector's direct context.
     */
    public static void showExpireMessageOnDesigner(boolean isSaved) {
        PluginInfluenceDetector influence = PluginInfluenceDetector.create();
        if (influence.hasPluginInfluence()) {
            showExpiredMessageOnDesigner(isSaved, influence.getDirectContext().getName());
        }
    }

    private static void showExpireMessageOnBrowser(boolean isSaved, HttpServletResponse response) {
        PluginInfluenceDetector influence = PluginInfluenceDetector.create();
        if (influence.hasPluginInfluence()) {
            showExpireMessageOnBrowser(isSaved, response, influence.getDirectContext().getName());
        }
    }

    /**
     * Renders the expiry template with a single model entry, pluginName; a failure writing the
     * response is logged, not thrown.
     */
    private static void showExpireMessageOnBrowser(boolean isSaved, HttpServletResponse response, String pluginName) {
        if (isSaved) {
            recordToDB(pluginName);
        }
        Map map = new HashMap();
        map.put("pluginName", pluginName);

        try {
            WebUtils.writeOutTemplate("/com/fr/web/html/plugin/plugin_expire.html", response, map);
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
        }

    }

    /**
     * 弹出插件过期的提示框.
     *
     * @param isSaved 是否保存至数据库日志中
     */
    private static void showExpiredMessageOnDesigner(boolean isSaved, String pluginName) {
        if (isSaved) {
            recordToDB(pluginName);
        }
        // With DEFAULT_OPTION the dialog has one OK button whose result, 0, equals YES_OPTION, so
        // pressing OK opens the shop page in the system browser; closing the dialog returns
        // CLOSED_OPTION and opens nothing.
        if (JOptionPane.showConfirmDialog(
                null,
                pluginName + InterProviderFactory.getProvider().getLocText("FR-Designer-Plugin_Expire_Dialog_Text"),
                InterProviderFactory.getProvider().getLocText("FR-Designer-Plugin_Expire_Dialog_Title"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE
        ) == JOptionPane.YES_OPTION) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(URI.create(FINERES_ADDON));
            } catch (IOException e) {
                FRLoggerFactory.getLogger().error(e.getMessage());
            }
        }
    }

    @Deprecated
    public static void showExpireMessageOnBrowser(PluginLicense expiredLicense, boolean isSaved, HttpServletResponse response) {
        // A null license produces no output and no log record.
        if (expiredLicense != null) {
            showExpireMessageOnBrowser(isSaved, response,
                    PluginLoader.getLoader().getPluginById(expiredLicense.getPluginID()).getName());
        }
    }

    @Deprecated
    public static void showExpireMessageOnDesigner(PluginLicense expiredLicense, boolean isSaved) {
        if (expiredLicense != null) {
            showExpiredMessageOnDesigner(isSaved,
                    PluginLoader.getLoader().getPluginById(expiredLicense.getPluginID()).getName());
        }
    }

    /**
     * Public and usable on its own: logs, at error level, the plugin name followed by the same
     * localized text the dialog shows.
     */
    public static void recordToDB(String pluginName) {
        FRLoggerFactory.getLogger().error(pluginName + InterProviderFactory.getProvider().getLocText("FR-Designer-Plugin_Expire_Dialog_Text"));
    }
}
