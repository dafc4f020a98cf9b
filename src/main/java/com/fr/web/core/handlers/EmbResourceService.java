/*
 * Serves emb resources without a session through one shared instance, and building that instance
 * records an emb update time in the resource modify manager. Before each request is handed to
 * ResourceHelper, the default JS cache is cleared when cmd is "refresh" or debug mode is on.
 */
package com.fr.web.core.handlers;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.web.ResourceHelper;
import com.fr.web.ResourcesModifyManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * EMB资源获取
 *
 */
public class EmbResourceService extends NoSessionIDOPService {

    private static EmbResourceService INSTANCE = new EmbResourceService();

    private EmbResourceService() {
        ResourcesModifyManager.getInstance().updateEmbTime();
    }

    public static EmbResourceService getInstance() {
        return INSTANCE;
    }
    /**
     * 返回定义为emb的op
     */
    public String actionOP() {
        return "emb";
    }

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Clearing happens before dealWithEmbResource runs, so this same request is served after
        // the cache reset.
        if (needsRefresh(request)) {
            //如果刷新或调试模式, 需要清除默认的js缓存
            clearDefaultJsCache();
        }
        ResourceHelper.dealWithEmbResource(request, response);
    }

    private boolean needsRefresh(HttpServletRequest request) {
        // In debug mode every request counts as a refresh, whatever cmd holds.
        return ComparatorUtils.equals("refresh", WebUtils.getHTTPRequestParameter(request, "cmd"))
                || StableUtils.isDebug();
    }

    private void clearDefaultJsCache() {
        ResourceHelper.clearDefaultJsCache();
    }
}
