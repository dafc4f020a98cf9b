/*
 * Keeps one process-wide record of this node's cluster identity: its ClusterService entry, the
 * local IP and port it was found under, and the main service. The first request passed to
 * initClusterServiceConfig resolves self from ClusterConfigManager and falls back to detecting it
 * from the request's local address and port. The main service is cached until an environment
 * change clears it, and getMainService then resolves it again on demand. clusterHelp reads the
 * self service to prefix help text with the node's service name.
 */
package com.fr.web.cluster;

import com.fr.data.NetworkHelper;
import com.fr.file.BaseClusterHelper;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.GeneralContext;
import com.fr.general.http.HttpClient;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ClusterManager {
	static {
		// The listener only clears the cached main service, so nothing is resolved at change time;
		// the next getMainService call asks ClusterConfigManager again.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			@Override
			public void envChanged() {
				clusterManager.resetMain();
			}
		});
	}
	
	//集群操作区分
	public static final String ACTIONOP = "fr_cluster";
	
	/**
	 * Set by the first initClusterServiceConfig call; after that, self detection is retried only
	 * while self is still null.
	 */
	private boolean isinit = false;
	private String localIp = null;
	private String localPort = null;
	private ClusterService self = null;
	private ClusterService main = null;
	
	private static ClusterManager clusterManager = new ClusterManager();

	public static ClusterManager getInstance() {
		return clusterManager;
	}
	
	public ClusterService getSelfService(){
		return self;
	}
	
	public String getLocalIp(){
		return localIp;
	}
	
	public String getLocalPort(){
		return localPort;
	}
	
	public ClusterService getMainService(){
		// Lazy lookup: a null main, either before init or after resetMain, triggers one
		// resolveMainServices call.
		if (main == null) {
			main = ClusterConfigManager.getInstance().resolveMainServices();
		}
		return main;
	}
	
	public void initClusterServiceConfig(HttpServletRequest req){
		// First call: configuration is tried before the request-based fallback, and main is
		// resolved in the same pass.
		if(!clusterManager.isinit){
			this.self = ClusterConfigManager.getInstance().resolveSelfServices();
			if (this.self == null) {
				initSelfService(req);
			}			
			this.main = ClusterConfigManager.getInstance().resolveMainServices();
			clusterManager.isinit = true;
		}else {
			// 第一次访问时没有 进入，此时self为null,则说明刚启动完服务器，此时第一次进行访问，进行自身服务识别
			if (this.self == null) {
				//判断是否是其他服务器转发的，是的话不再转发
				if (NetworkHelper.getHTTPRequestParameter(req, "__redirect_from") == null) {
					this.initSelfService(req);
				}
			}
		}
	}
	
	//main服务发生变化
	public void resetMain(){
		this.main = null;
	}
	
	/*
	 * 获取自身相关配置信息，IP地址和端口等
	 */
	private void initSelfService(HttpServletRequest req) {

		try {
			// A configured local IP is used over the address the request arrived on, while the
			// port always comes from the request.
			this.localIp = BaseClusterHelper.getLocalIP();
			if (this.localIp == null) {
				this.localIp = req.getLocalAddr();// 获取服务器ip
			} else {
				this.localIp = this.localIp.trim();
			}
		} catch (Exception e) {
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		this.localPort = String.valueOf(req.getLocalPort()).trim();

		// With both values present, self is looked up by IP and port, and identitySelf then marks
		// the match or, with no match, contacts the other services.
		if (StringUtils.isNotEmpty(this.localIp) && StringUtils.isNotEmpty(this.localPort)) {
			this.self = ClusterConfigManager.getInstance().resolveSelfServicesByIPAndPort(this.localIp, this.localPort);
			identitySelf();			
		}
	}
	
	/*
	 * 配置文件中没有找到自身的配置信息，则识别自身服务
	 */
	private void identitySelf() {
		if (this.self != null) {
			// The flag is set on the entry ClusterConfigManager holds under the same service name,
			// not on this.self; a main node also starts the background wait for the main service.
			ClusterService selffs = ClusterConfigManager.getInstance().getService(self.getServiceName());
			selffs.setSelf(true);
			if (this.self.isMain()) {
				reinitMain();
			}
			return;
		}
		// No configured entry matched this node, so each other service is sent a request with
		// op=fs; the stream is opened only when isServerAlive reports it reachable.
		List<ClusterService> others = ClusterConfigManager.getInstance().getOtherServices(this.self);
		for(ClusterService other : others){
			String url = ClusterConfigManager.getDefaultUrl(other);
			HashMap<String,String> parameterMap = new HashMap<String,String>();
			parameterMap.put("op","fs");
			HttpClient httpClient = new HttpClient(url,parameterMap);
			if(httpClient.isServerAlive()){
				httpClient.getResponseStream();
			}
			// The answer is not read; the connection is let go.
			httpClient.release();
		}	
	}
	
	//当节点出现变动时需要重新开启扫描main
	private void reinitMain(){
		// Because it runs on a separate thread, the caller of identitySelf does not wait for
		// waitForMainService to return.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ClusterConfigManager.waitForMainService();
			}
		}).start();
	}
	
	/**
	 * 框架所传的帮助信息在集群环境中需要带上ip+端口信息，否则链接无法定位到唯一服务器
	 */
	public static String clusterHelp(String originHelp) {
		// Example: service name node1 and help text abc give node1_abc, and with no self service
		// or no name the text comes back unchanged.
		ClusterService service = ClusterManager.getInstance().getSelfService();
		if (service != null && service.getServiceName() != null) {
			originHelp = service.getServiceName() + "_" + originHelp;
		}
		return originHelp;
	}
}
