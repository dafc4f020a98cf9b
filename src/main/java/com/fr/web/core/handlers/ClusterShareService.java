/*
 * Answers cluster template-share requests from any caller as a plain-text reply, through one
 * shared instance. The book path, entry mark and version are read from the CS_ parameters. If the
 * version is not a number, or the request fails the validity check, the reply is one "Error:" line
 * and processing stops. Otherwise the control parameters are stripped from the remaining request
 * parameters. The book's ClusterShareInfo then builds a service name from what is left, and it is
 * written after "SN:".
 */
package com.fr.web.core.handlers;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ClusterShareInfo;
import com.fr.web.core.ReportShare4ClusterManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集群模板共享的Service接口, 此入口是所有用户都可访问的.
 *
 * 无论是否登录, 只要知道了对应的URL地址, 就可以访问
 *
 */
public class ClusterShareService extends NoSessionIDService {
    public static final String BOOK_PATH_PARAM = "CS_BOOKPATH";
    public static final String SN_PARAM = "CS_SN";
    public static final String VT_PARAM = "CS_VT";
    private static final long LONG_ONE = 1L;
    private static final long LONG_ZERO = 0L;

    public static final String ACTION_NAME = "cluster_share";

    private static ClusterShareService INSTANCE = new ClusterShareService();

    private ClusterShareService() {

    }

    public static ClusterShareService getInstance() {
        return INSTANCE;
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String actionCMD) throws Exception {
        handleRequest(req, res);
    }

    @Override
    public String actionOP() {
        return ACTION_NAME;
    }

    /**
     * 请求是否不合法
     *
     * @param bookPath 模板路径
     * @param sn 请求入口标示
     * @param vt 请求版本标示
     * @return 是否是不合法的
     */
    private boolean isInvalidRequest(String bookPath, String sn, long vt) {
        // Only a negative version is rejected here, so for example -1 fails while 0 passes.
        return StringUtils.isBlank(bookPath) ||
                StringUtils.isBlank(sn) || vt < LONG_ZERO;
    }

    /*
        返回页面报文
    */
    private void handleRequest(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String bookPath = WebUtils.getHTTPRequestParameter(req, BOOK_PATH_PARAM);
        String sn = WebUtils.getHTTPRequestParameter(req, SN_PARAM);
        // This starting value is never reported, because a parse failure returns before the check.
        long vt = LONG_ONE;
        PrintWriter writer = WebUtils.createPrintWriter(res);

        try {
            // A missing CS_VT also ends here, since Long.parseLong throws NumberFormatException
            // for null as well as for text such as "abc".
            vt = Long.parseLong(WebUtils.getHTTPRequestParameter(req, VT_PARAM));
        } catch (NumberFormatException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            writer.write("Error:" + e.getMessage());
            writer.flush();
            writer.close();
            return;
        }

        if (isInvalidRequest(bookPath, sn, vt)) {
            // The echoed version is the parsed number, so a rejected request shows a value such as
            // "VT :-1".
            writer.write("Error:Request Info Error. BookPath :" + bookPath + ", SN :" + sn + ", VT :" + vt);
            writer.flush();
            writer.close();
            return;
        }

        Map params = WebUtils.dealWithExecuteParamMap(WebUtils.parameters4SessionIDInfor(req));
        // These keys are removed so that only the caller's other parameters reach getServiceName.
        params.remove("gzip");
        params.remove(BOOK_PATH_PARAM);
        params.remove(SN_PARAM);
        params.remove(VT_PARAM);

        writer.write("SN:" + resolveServiceName(bookPath, sn, params, vt));

        writer.flush();
        writer.close();
    }

    /*
        根据模板名获取 属性 并 获取服务 url

        过滤掉fr_from参数
     */
    private static String resolveServiceName(String bookPath, String sn, Map params, long vt) {
        ClusterShareInfo clusterShareInfo = ReportShare4ClusterManager.getInstance().getClusterShareInfo(bookPath);
        // fr_from is dropped here as well, after the CS_ and gzip keys were removed in
        // handleRequest.
        params.remove("fr_from");

        return clusterShareInfo.getServiceName(sn, params, vt);
    }
}
