/*
 * Serves an attachment download without needing a session. It reads the id parameter and splits it
 * on dots. Both the full value and the pieces go to a downloader, which is the one the plugin
 * manager supplies if there is one, or else the default singleton.
 */
package com.fr.web.core.handlers;

import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.fun.DefaultAttachmentDownloader;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 下载附件.
 *
 */
public class AttachmentDownloadCMD extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String fullPath = WebUtils.getHTTPRequestParameter(req, "id");
        // The argument is a regex, so the dot is escaped: an id of "a.b.pdf" yields {"a", "b",
        // "pdf"}, and one with no dot yields a single piece.
        String[] parts = fullPath.split("\\.");

        ExtraClassManagerProvider provider = PluginModule.getAgent(PluginModule.ExtraCore);
        AttachmentDownloader att = null;

        // 优先使用插件提供的下载器, 否则使用默认实现
        if (provider != null) {
            att = provider.getSingle("AttachmentDownloader");
        }
        if (att == null) {
            att = DefaultAttachmentDownloader.getInstance();
        }
        // The downloader receives the raw id as well as its pieces.
        att.download(req, res, fullPath, parts);
    }

    public String getCMD() {
        return "ah_download";
    }
}
