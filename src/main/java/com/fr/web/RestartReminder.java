/*
 * Holds one process-wide restart flag with a title and a message. isIntercept decides, by
 * operation name, whether a request should be stopped once a restart is pending.
 * showRestartMessageOnBrowser renders the restart page with the stored title and message.
 */
package com.fr.web;

import com.fr.log.FRLoggerFactory;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
 * 用于在浏览器上标注重启提示的全局管理类.
 */
public class RestartReminder {
    /**
     * Resource and embedded-resource operations stay reachable, so the restart page can still load
     * its own assets.
     */
    private static final Set<String> NOT_INTERCEPT_OPS;
    private static final RestartReminder INSTANCE = new RestartReminder();

    /**
     * No member here sets it back to false once setNeedRestart has run.
     */
    private boolean needRestart = false;
    private String title = "";
    private String message = "";

    static {
        // resource和emb请求不用拦截.
        NOT_INTERCEPT_OPS = new HashSet<String>();
        NOT_INTERCEPT_OPS.add("resource");
        NOT_INTERCEPT_OPS.add("emb");
    }

    private RestartReminder() {

    }

    public static RestartReminder getInstance() {
        return INSTANCE;
    }


    /**
     * 显示浏览器端的服务器重启信.
     * @param res HTTP响应
     */
    public void showRestartMessageOnBrowser(HttpServletResponse res) {
        Map<String, String> data = new HashMap<String, String>();
        // A null message is replaced by "" and kept that way.
        if (this.message == null) {
            message = "";
        }

        data.put("message", this.message);
        data.put("title", this.title);
        try {
            // An IOException is only logged, so the caller is not told the page failed.
            WebUtils.writeOutTemplate("/com/fr/web/html/restart/server_need_restart.html", res, data);
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
        }
    }

    /**
     * 是否需要拦截请求.
     * @param op 操作名
     * @return 如果需要拦截，则返回true.
     */
    public boolean isIntercept(String op) {
        // Example: after setNeedRestart, "resource" gives false and any other operation name gives
        // true; before it, every name gives false.
        return this.needRestart && !NOT_INTERCEPT_OPS.contains(op);
    }

    /**
     * 设置需要重启.
     */
    public void setNeedRestart() {
        this.needRestart = true;
    }

    /**
     * 设置消息内容
     * @param msg 消息
     */
    public void setMessage(String msg) {
        this.message = msg;
    }

    /**
     * 设置标题.
     * @param t 标题内容
     */
    public void setTitle(String t) {
        this.title = t;
    }

    /**
     * 是否需要重启.
     * @return 如果需要，返回true.
     */
    public boolean isRestart() {
        return this.needRestart;
    }

    /**
     * 返回当前的重启信息
     * @return 信息
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * 返回当前重启的标题.
     * @return 标题
     */
    public String getTitle() {
        return this.title;
    }
}
