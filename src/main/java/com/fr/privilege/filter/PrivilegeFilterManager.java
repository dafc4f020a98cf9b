/*
 * Holds two static shared objects, a map for remote web preview authorisation and a timer for
 * privilege filters. It registers a servlet listener that cancels the timer when the servlet
 * stops.
 */
package com.fr.privilege.filter;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.util.HashMap;
import java.util.Timer;

public class PrivilegeFilterManager {

    //远程预览授权
    public   static  HashMap remoteWebPreview = new HashMap();

    //权限过滤器使用的定时器, servlet停止时取消
    public static Timer PRIVILEGE_FILTER_TIMER = null;
        
    static {
    	ServletContext.addServletContextListener(new ServletContextAdapter() {

			@Override
			public void onServletStop() {
                try {
                    if (PRIVILEGE_FILTER_TIMER != null) {
                        PRIVILEGE_FILTER_TIMER.cancel();
                    }
                } catch (Throwable t) {
                    FRLoggerFactory.getLogger().error("cancel timer-4 failed");
                }
			}
    		
    	});
    }
}
