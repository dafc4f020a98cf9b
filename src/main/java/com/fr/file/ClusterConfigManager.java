/*
 * Holds the cluster setup read from cluster.xml: flags for cluster use, shared cache, sticky and
 * encode, a public URL, and the list of ClusterService entries. getInstance builds the single
 * instance, fills it through readXMLFile, which feeds readXML one node at a time, and registers it
 * with StableFactory. The resolve methods pick this node and the main node out of serviceList by
 * first-match rules. When this node is a member, the first getInstance polls the main node over
 * HTTP before returning. The static clusterConfigManager is shared state that readFromInputStream
 * replaces with a freshly parsed instance.
 */
package com.fr.file;

import com.fr.base.ConfigProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.ManagerFactory;
import com.fr.general.http.HttpClient;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClusterConfigManager extends XMLFileManager implements ClusterConfigManagerProvider {

    /**
     * 等待主服务的最大重试次数
     */
    private static final int MAX_COUNT = 500;
    /**
     * The shared instance, set by getInstance and replaced by readFromInputStream. The static
     * helpers read it, so getInstance must have run before they are called.
     */
    private static ClusterConfigManager clusterConfigManager = null;
    /**
     * 是否开启集群功能
     */
    private boolean useCluster = false;
    /**
     * 是否共享缓存文件
     */
    private boolean useShare = false;
    /**
     * Sticky
     */
    private boolean sticky = false;
    /**
     * 对传过来的编码Servlet是否需要decode
     */
    private boolean encode = false;

    /**
     * 各个服务的基本信息
     */
    private List<ClusterService> serviceList = new ArrayList<ClusterService>();
    /**
     * 外网访问地址
     */
    private String publicURL;

    private ClusterConfigManager() {

    }


    /**
     * The first call reads cluster.xml, registers the instance under
     * ClusterConfigManagerProvider.KEY and, on a member node, blocks until the main service
     * answers; later calls return the cached instance. Callers wait while the first call runs.
     */
    public synchronized static ClusterConfigManager getInstance() {

        if (clusterConfigManager == null) {
            clusterConfigManager = new ClusterConfigManager();
            clusterConfigManager.readXMLFile();
            StableFactory.registerMarkedObject(ClusterConfigManagerProvider.KEY, clusterConfigManager);
            if (isClusterMember()) {
                waitForMainService();
            }
        }
        return clusterConfigManager;
    }

    /**
     * True when no service is flagged main: either lookup gave null, or resolveMainServices fell
     * back to the first entry, whose isMain is false.
     */
    private static boolean isOldCluster(ClusterService selfService, ClusterService mainService) {
        return selfService == null || mainService == null || !mainService.isMain();
    }

    /**
     * 为集群的成员节点
     *
     * @return true 为集群的成员节点
     */
    private static boolean isClusterMember() {
        ClusterService selfService = clusterConfigManager.resolveSelfServices();
        ClusterService mainService = clusterConfigManager.resolveMainServices();
        if (isOldCluster(selfService, mainService)) {
            return false;
        }
        // Reached only when one entry is explicitly main; this node is a member when its own entry
        // is a different one.
        return !selfService.isMain();
    }

    /**
     * Polls the main node's servlet with op=schedule_cluster and cmd=start_manager until it
     * answers HTTP 200, sleeping one second between tries; an interrupt is logged and polling goes
     * on. The counter passes MAX_COUNT after 501 failed requests, and the method then returns
     * silently. On success it sends the same request once more and reads the body. Boolean.valueOf
     * is true only for the text true in any letter case, so any other reply is logged.
     * getDefaultUrl dereferences the main service, so serviceList must not be empty.
     */
    public static void waitForMainService() {
        ClusterService mainService = clusterConfigManager.resolveMainServices();
        String defaultURL = getDefaultUrl(mainService);
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("op", "schedule_cluster");
        parameters.put("cmd", "start_manager");
        HttpClient httpClient = null;
        int i = 0;
        while (true) {
            httpClient = new HttpClient(defaultURL, parameters);
            if (httpClient.getResponseCode() == 200) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                FRLoggerFactory.getLogger().error(e.getMessage());
            }
            i++;
            if (i > MAX_COUNT) {
                return;
            }
        }
        httpClient = new HttpClient(defaultURL, parameters);
        String info = httpClient.getResponseText();
        boolean result = Boolean.valueOf(info);
        if (!result) {
            FRLoggerFactory.getLogger().error("Server Connect Failed : " + info);
        }
    }

    /**
     * 得到服务的URL
     *
     * @param serviceName 服务名
     * @return URL
     */
    public String getServiceURL(String serviceName) {
        // A null or unknown name yields an empty string rather than null.
        ClusterService clusterService = getInstance().getService(serviceName);
        return clusterService == null ? "" : getDefaultUrl(clusterService);
    }

    /**
     * 得到默认访问URL
     *
     * @param clusterService service
     * @return 默认访问URL
     */
    public static String getDefaultUrl(ClusterService clusterService) {
        // Falls back to ReportServer when no config provider is present. For a service with port
        // 8080 and web app name app, the result ends in :8080/app/ReportServer.
        String servletMapping = "ReportServer";
        ConfigProvider configManager = ManagerFactory.getConfigProvider();
        if (configManager != null) {
            servletMapping = configManager.getServletMapping();
        }
        return "http://" + clusterService.getIp() + ":" + clusterService.getPort() + "/" + clusterService.getWebAppName() + "/" + servletMapping;
    }


    /**
     * 配置文件名
     *
     * @return the string
     */
    public String fileName() {
        return "cluster.xml";
    }

    /**
     * 根据服务名得到服务
     *
     * @param serviceName serviceName
     */
    public ClusterService getService(String serviceName) {
        // A null name is rejected up front; otherwise the first entry whose name matches per
        // ComparatorUtils wins, so a duplicate name later in the list is never returned.
        if (serviceName == null) {
            return null;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (ComparatorUtils.equals(serviceName, serviceList.get(i).getServiceName())) {
                return serviceList.get(i);
            }
        }
        return null;
    }

    /**
     * 得到所有的服务名
     */
    public String[] getAllServiceName() {
        // Names keep the order of serviceList; an empty list gives an empty array.
        String[] allServiceName = new String[serviceList.size()];
        for (int i = 0; i < serviceList.size(); i++) {
            allServiceName[i] = serviceList.get(i).getServiceName();
        }
        return allServiceName;
    }

    /**
     * 除了本身的服务外的其他服务
     *
     * @param selfService selfService
     * @return List
     */
    public List getOtherServices(ClusterService selfService) {
        List list = new ArrayList();
        for (int i = 0; i < serviceList.size(); i++) {
            // A null selfService keeps every entry; otherwise every entry equal to it is left out.
            if (selfService == null || !ComparatorUtils.equals(selfService, serviceList.get(i))) {
                list.add(serviceList.get(i));
            }
        }
        return list;
    }

    /**
     * 得到自身服务的位置
     */
    public ClusterService resolveSelfServices() {
        // An entry explicitly flagged self wins; only when none is flagged is the local IP used.
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).isSelf()) {
                return serviceList.get(i);
            }
        }
        return findSelfByIpAndService();
    }

    /**
     * Picks the first entry on the local IP whose service name occurs in the env path; failing
     * that, the sole entry on the local IP. With two entries on the local IP and neither name in
     * the path, it returns null. Any exception while resolving is logged and yields null.
     */
    private ClusterService findSelfByIpAndService() {
        try {
            String ip = BaseClusterHelper.getLocalIP();
            List<ClusterService> findList = new ArrayList<ClusterService>();
            for (int i = 0, size = serviceList.size(); i < size; i++) {
                ClusterService cs = serviceList.get(i);
                if (ComparatorUtils.equals(ip, cs.getIp())) {
                    findList.add(cs);
                    String serviceName = cs.getServiceName();
                    if (matchServiceName(serviceName)) {
                        return cs;
                    }
                }
            }
            //集群目录下的service name和集群列表中的service name不一致时，返回本机IP唯一时的服务
            return findList.size() != 1 ? null : findList.get(0);
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
            return null;
        }
    }

    /**
     * 路径包含ClusterService的服务名
     */
    private boolean matchServiceName(String serviceName) throws IOException {
        // An empty or null name never matches, and neither does an env path that does not exist on
        // disk.
        if (StringUtils.isEmpty(serviceName)) {
            return false;
        }
        String path = GeneralContext.getEnvProvider().getPath();
        File file = new File(path);
        // A plain substring test on the absolute path: for example, name node1 matches any path
        // containing node1.
        return file.exists() ? file.getAbsolutePath().indexOf(serviceName) != -1 : false;
    }

    /**
     * 得到主服务的位置
     */
    public ClusterService resolveMainServices() {
        // The first entry flagged main wins; otherwise the first entry stands in, and an empty
        // list gives null.
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).isMain()) {
                return serviceList.get(i);
            }
        }
        return serviceList.size() > 0 ? serviceList.get(0) : null;
    }

    /**
     * Needs an exact match on both ip and port as passed in; returns null when no entry has both.
     */
    public ClusterService resolveSelfServicesByIPAndPort(String ip, String port) {
        for (int i = 0; i < serviceList.size(); i++) {
            ClusterService cs = serviceList.get(i);
            if (ComparatorUtils.equals(ip, cs.getIp()) && ComparatorUtils.equals(port, cs.getPort())) {
                return cs;
            }
        }
        return null;
    }

    /**
     * 读取.
     *
     * @param reader the XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // Root attributes start a fresh read: the list is emptied before the child nodes add
        // entries, so reading again does not duplicate services. A missing attribute defaults to
        // false.
        if (reader.isAttr()) {
            if (serviceList == null) {
                serviceList = new ArrayList<ClusterService>();
            } else {
                serviceList.clear();
            }
            setUseCluster(reader.getAttrAsBoolean("useCluster", false));
            setUseShare(reader.getAttrAsBoolean("useShare", false));
            setSticky(reader.getAttrAsBoolean("sticky", false));
            setEncode(reader.getAttrAsBoolean("encode", false));
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("XMLVersion")) {
                String versionString = reader.getElementValue();
                if (versionString != null) {
                    reader.setXmlVersionByString(versionString);
                }
            } else if ("ClusterService".equals(tagName)) {
                ClusterService cs = new ClusterService();
                reader.readXMLObject(cs);
                serviceList.add(cs);
            } else if ("PublicURL".equals(tagName)) {
                publicURL = reader.getElementValue();
            }
        }
    }

    /**
     * 输出
     *
     * @param writer the XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // Mirrors readXML: the flags as root attributes, then each service, then PublicURL.
        writer.startTAG("ClusterConfig").attr("useCluster", useCluster).attr("useShare", useShare)
                .attr("sticky", sticky).attr("encode", encode);
        for (int i = 0; i < serviceList.size(); i++) {
            serviceList.get(i).writeXML(writer);
        }
        writer.startTAG("PublicURL").textNode(publicURL).end();
        writer.end();
    }

    /**
     * 是否启用集群
     *
     * @return 启用集群
     */
    public boolean isUseCluster() {
        return useCluster;
    }

    public void setUseCluster(boolean useCluster) {
        this.useCluster = useCluster;
    }

    /**
     * 是否共享缓存文件
     *
     * @return 共享缓存文件
     */
    public boolean isUseShare() {
        return useShare;
    }

    public void setUseShare(boolean useShare) {
        this.useShare = useShare;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isEncode() {
        return encode;
    }

    public void setEncode(boolean encode) {
        this.encode = encode;
    }

    /**
     * 得到publicURL
     *
     * @return URL
     */
    public String getPublicURL() {
        // A null or empty configured URL falls back to the main service IP from BaseClusterHelper.
        if (StringUtils.isEmpty(publicURL)) {
            return BaseClusterHelper.getMainServiceIP();
        } else {
            return publicURL;
        }
    }

    public void setPublicURL(String publicURL) {
        this.publicURL = publicURL;
    }

    /**
     * Parses into a separate instance and only then swaps the shared reference, so a parse
     * exception leaves the current instance in place.
     */
    @Override
    public void readFromInputStream(InputStream is) throws Exception {
        ClusterConfigManager cm = new ClusterConfigManager();
        XMLTools.readInputStreamXML(cm, is);
        clusterConfigManager = cm;
    }
}
