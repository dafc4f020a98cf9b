/*
 * Decides this server's cluster role and local network address, and registers itself as the
 * ClusterHelperFactory provider when the class is initialised. getClusterState asks a plugin
 * ClusterServerProcessor first, then falls back to the cluster configuration through
 * getMainServiceIP and resolveStateWithoutPlugin. Reinit listeners live in one list shared by the
 * add and fire methods. The local IP is computed once, through a holder class, on the first
 * getLocalIP call. The remaining methods forward to ClusterConfigManager, ClusterManager and
 * ClusterHelper.
 */
package com.fr.file;

import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.cluster.stable.ClusterHelperProvider;
import com.fr.cluster.stable.ClusterState;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.web.ClusterHelper;
import com.fr.web.cluster.ClusterManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseClusterHelperInstance implements ClusterHelperProvider {
    /**
     * Created eagerly during class initialisation, so the constructor's factory registration
     * happens as soon as the class is initialised.
     */
    private static BaseClusterHelperInstance INSTANCE = new BaseClusterHelperInstance();
    /**
     * Integer codes matching the CLOSED, MEMBER and LEADER states.
     */
    public static final int CLUSTER_CLOSED = -1;
    public static final int CLUSTER_MEMBER = 0;
    public static final int CLUSTER_LEADER = 1;

    public static ClusterHelperProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Private, and INSTANCE is the only construction site, so registration with
     * ClusterHelperFactory happens once.
     */
    private BaseClusterHelperInstance() {
        ClusterHelperFactory.registerProvider(this);
    }

    /**
     * Plain ArrayList, so a listener added twice is kept twice and fires twice.
     */
    private List<ClusterReinitListener> clusterReinitListeners = new ArrayList<ClusterReinitListener>();


    @Override
    public void addManagerReinitListener(ClusterReinitListener listener) {
        // Listeners offered while the cluster is closed are dropped, not queued, so they never
        // fire even if clustering is enabled later.
        if (getClusterState() == ClusterState.CLOSED) {
            return;
        }
        clusterReinitListeners.add(listener);
    }

    @Override
    public void fireManagerReinitListener() {
        // Calls reinit in registration order; an exception from one listener stops the ones after
        // it.
        for (ClusterReinitListener listener : clusterReinitListeners) {
            listener.reinit();
        }
    }

    @Override
    public ClusterState getClusterState() {
        // 只有注册了扩展才会有效
        ExtraClassManagerProvider agent = PluginModule.getAgent(PluginModule.ExtraCore);
        if (agent != null) {
            // A processor returned here decides the state outright, and the configuration is not
            // consulted.
            ClusterServerProcessor processor = agent.getSingle("ClusterServerProcessor", DefaultClusterServerProcessor.class);
            if (processor != null) {
                return processor.getClusterState();
            }
        }

        // An empty main IP means no main service was resolved, which gives CLOSED without reading
        // further settings.
        if (StringUtils.isNotEmpty(getMainServiceIP())) {
            return resolveStateWithoutPlugin();
        }
        return ClusterState.CLOSED;
    }

    /**
     * Needs cluster use enabled and both services resolved; then self being main gives LEADER,
     * otherwise MEMBER. For example, enabled with both found and self not main gives MEMBER, while
     * a main service that cannot be resolved gives CLOSED.
     */
    private ClusterState resolveStateWithoutPlugin() {
        ClusterConfigManager clusterConfigManager = ClusterConfigManager.getInstance();
        if (!clusterConfigManager.isUseCluster()) {
            return ClusterState.CLOSED;
        }
        ClusterService selfService = clusterConfigManager.resolveSelfServices();
        ClusterService mainService = clusterConfigManager.resolveMainServices();
        if (selfService != null && mainService != null) {
            return selfService.isMain() ? ClusterState.LEADER : ClusterState.MEMBER;
        }

        return ClusterState.CLOSED;
    }


    /**
     * Returns the main service's IP only when the resolved service is flagged main; otherwise it
     * returns the empty string, which getClusterState reads as no cluster.
     */
    public String getMainServiceIP() {
        ClusterConfigManager clusterConfigManager = ClusterConfigManager.getInstance();
        ClusterService mainService = clusterConfigManager.resolveMainServices();
        //集群成员里主服务器就是leader
        if (mainService != null && mainService.isMain()) {
            return mainService.getIp();
        }

        return "";
    }


    /**
     * The JVM initialises this holder once on first access, so later calls return the stored
     * value, including the empty string from a failed lookup.
     */
    private static class IPHolder {
        // 服务启动时启动一次就可以了
        static final String IP = BaseClusterHelperInstance.getInstance().exeGetLocalIP();
    }


    // 返回缓存的本机局域网IP
    public final String getLocalIP() throws Exception {
        // Never recomputes, so network changes after the first call are not seen.
        return IPHolder.IP;
    }


    /**
     * Collects site-local, non-loopback IPv4 addresses from interfaces whose names do not contain
     * virbr0. Exactly one candidate is returned; zero, or two or more, fall back to
     * InetAddress.getLocalHost. Any exception, such as a failure enumerating interfaces, is logged
     * and yields the empty string.
     */
    public String exeGetLocalIP() {
        try {
            final List<String> list = new ArrayList<String>();
            for (Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements(); ) {
                NetworkInterface iface = ifaces.nextElement();
                for (Enumeration<InetAddress> ips = iface.getInetAddresses(); ips.hasMoreElements(); ) {
                    InetAddress address = ips.nextElement();
                    if (isLocalIP(address, iface.getName())) {
                        list.add(address.getHostAddress());
                    }
                }
            }
            // 如果只有一个,确定目标是这个
            if (list.size() == 1) {
                return list.get(0);
            }
            // 否则使用系统默认地址
            InetAddress inetAddress = InetAddress.getLocalHost();
            return inetAddress == null ? null : inetAddress.getHostAddress();

        } catch (Exception e) {
            FRLoggerFactory.getLogger().error("Get Local IP Failed");
            return StringUtils.EMPTY;
        }
    }

    /**
     * The colon test drops IPv6 text forms, since an IPv4 host address never contains a colon.
     */
    private static boolean isLocalIP(InetAddress address, String ifaceName) {
        // 非回环
        return address.isSiteLocalAddress()
                && !address.isLoopbackAddress()
                // 非IPV6
                && address.getHostAddress().indexOf(":") == -1
                && isNotVirbr(ifaceName);
    }

    /**
     * 排除Linux的virbr0网卡
     *
     * @param name 网卡名字
     * @return 名字不为virbr0时返回true
     */
    private static boolean isNotVirbr(String name) {
        // A null or empty name gives nothing to match, so it is accepted.
        if (StringUtils.isEmpty(name)) {
            return true;
        }
        // Substring match after lowercasing, so any name containing virbr0 in any letter case is
        // excluded.
        return name.toLowerCase().indexOf("virbr0") == -1;
    }

    @Override
    public boolean isUseCluster() {
        // Reads the configuration directly, unlike getClusterState, which asks a plugin first.
        return ClusterConfigManager.getInstance().isUseCluster();
    }

    @Override
    public String clusterHelp(String info) {
        return ClusterManager.clusterHelp(info);
    }

    @Override
    public boolean CheckClusterDispatch(HttpServletRequest req, HttpServletResponse res, String sessionID, String cmdName) throws IOException {
        // The result and any IOException pass through unchanged.
        return ClusterHelper.CheckClusterDispatch( req,  res,  sessionID,  cmdName);
    }
}
