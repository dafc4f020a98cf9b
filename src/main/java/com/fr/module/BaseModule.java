/*
 * The concrete server module for the base web layer. Its start first runs the ServerModule and
 * TopModule start chain, which reads the hook methods below. It then initializes registration,
 * cluster config, attachment cache and privilege singletons, and publishes the plugin class
 * manager and the plugin error collector as marked objects. If a plugin agent exists, it gives
 * that agent the function recorder, and it registers a script bundle named fr.base.js. The hooks
 * supply six services, no weblets, test and client script lists, empty chart lists, five
 * stylesheets and one locale path.
 */
package com.fr.module;

import com.fr.data.cache.AttachmentCacheManagerImpl;
import com.fr.file.ClusterConfigManager;
import com.fr.general.Inter;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.PluginCollector;
import com.fr.plugin.injectable.PluginModule;
import com.fr.privilege.PrivilegeManager;
import com.fr.record.FunctionRecorderManager;
import com.fr.register.Register;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.handlers.BaseModuleService;
import com.fr.web.core.handlers.ClusterActionService;
import com.fr.web.core.handlers.ClusterShareService;
import com.fr.web.core.handlers.EmbResourceService;
import com.fr.web.core.handlers.FrBaseService;
import com.fr.web.core.handlers.LayoutTemplateService;

public class BaseModule extends ServerModule {

	public BaseModule() {
		super();
	}

	public void start() {
		// This runs ServerModule.start, which in turn runs TopModule.start. Services, resource
		// registers built from this class's getters, and locale files are therefore in place
		// before the steps below.
		super.start();
		Register.load();
		// The returned instance is not kept; the call is made only for its effect.
		ClusterConfigManager.getInstance();
		AttachmentCacheManagerImpl.register();

		PrivilegeManager.getProviderInstance();

		//注册插件
		StableFactory.registerMarkedObject(ExtraClassManagerProvider.XML_TAG, ExtraClassManager.getInstance());

		//注入插件和functionRecord的关系
		ExtraClassManagerProvider extraClassManagerProvider = PluginModule.getAgent(PluginModule.ExtraCore);
		// The plugin agent can be absent, in which case no function processor is set and start
		// continues.
		if (extraClassManagerProvider != null) {
			extraClassManagerProvider.setFunctionProcessor(FunctionRecorderManager.getInstance());
		}

		//注册插件错误收集者
		StableFactory.registerMarkedObject("PluginErrorCollector", PluginCollector.getCollector());


		// Lists the same paths in the same order as getFiles4WebClient, but under the separate
		// register name fr.base.js, with no plugin scripts appended.
		StableFactory.registerJavaScriptFiles(this, new ResourceRegister("fr.base.js") {
			public String[] filePaths() {
				return new String[]{
						"/com/fr/web/load.js",
						"/com/fr/web/core/js/events.js",
						"/com/fr/web/core/js/jquery.base.js",
						"/com/fr/web/core/js/jquery.format.js",
						"/com/fr/web/core/js/jquery.observer.js",
						"/com/fr/web/core/js/jquery.widget.js",
						"/com/fr/web/core/js/jquery.message.js",
						"/com/fr/web/core/js/jLayout.js",
						"/com/fr/web/core/js/third/jquery.sizes.js",
						"/com/fr/web/core/js/jquery.jlayout.js",
						"/com/fr/web/core/js/jquery.caretInsert.js",
						"/com/fr/web/core/js/jquery.date.js",
						"/com/fr/web/core/js/widget.layout.js",
						"/com/fr/web/core/js/jquery.tools.js",
						"/com/fr/web/core/js/jquery.watermark.js",
						"/com/fr/web/core/js/widget.container.js",
						"/com/fr/web/core/js/widget/widget.quicklist.js",
						"/com/fr/web/core/js/widget/widget.quickbutton.js",
						"/com/fr/web/core/js/widget/widget.grid.js",
						"/com/fr/web/core/js/widget/widget.quickgrid.js",
						"/com/fr/web/core/js/widget/widget.asygngrid.js",
						"/com/fr/web/core/js/core.bridge.js"
				};
			}
		});
	}

	/**
	 * ServerModule.start hands this array to ReportDispatcher.registerGroupService. Three entries
	 * are new instances and three come from getInstance accessors.
	 */
	public Service[] service4Register() {
		return new Service[]{new ClusterActionService(), new BaseModuleService(), EmbResourceService.getInstance(),
				FrBaseService.getInstance(), new LayoutTemplateService(), ClusterShareService.getInstance()};
	}

	public WebletCreator[] webletCreator4Register() {
		// Empty, so the weblet loop in ServerModule.start registers nothing for this module.
		return new WebletCreator[0];
	}

	public String[] getFiles4WebUnitTest() {
        // ServerModule.start passes these to WebUnitManager.registerFiles4WebUnitTest.
        return new String[]{
        		"/com/fr/web/core/js/test.jquery.base.js",
				"/com/fr/web/core/js/test.jquery.format.js",
				"/com/fr/web/core/js/test.jquery.ux.js",
				"/com/fr/web/core/js/test.widget.ux.js",
				"/com/fr/web/core/js/test.jLayout.js"
        };
	}
	
	public String[] getFiles4WebClient() {
		// Read through the finereport.js register in ServerModule, which appends plugin script
		// paths after these. These files therefore always come first.
		return new String[]{
				"/com/fr/web/load.js",
				"/com/fr/web/core/js/events.js",
				"/com/fr/web/core/js/jquery.base.js",
				"/com/fr/web/core/js/jquery.format.js",
				"/com/fr/web/core/js/jquery.observer.js",
				"/com/fr/web/core/js/jquery.widget.js",
				"/com/fr/web/core/js/jquery.message.js",
				"/com/fr/web/core/js/jLayout.js",
				"/com/fr/web/core/js/third/jquery.sizes.js",
				"/com/fr/web/core/js/jquery.jlayout.js",
				"/com/fr/web/core/js/jquery.caretInsert.js",
				"/com/fr/web/core/js/jquery.date.js",
				"/com/fr/web/core/js/widget.layout.js",
				"/com/fr/web/core/js/jquery.tools.js",
				"/com/fr/web/core/js/jquery.watermark.js",
				"/com/fr/web/core/js/widget.container.js",
				"/com/fr/web/core/js/widget/widget.quicklist.js",
				"/com/fr/web/core/js/widget/widget.quickbutton.js",
				"/com/fr/web/core/js/widget/widget.grid.js",
				"/com/fr/web/core/js/widget/widget.quickgrid.js",
				"/com/fr/web/core/js/widget/widget.asygngrid.js",
				"/com/fr/web/core/js/core.bridge.js"
		};
	}

    /**
     * 图表库 javascript files
     *
     * @return
     */
    public String[] getChartFiles4WebClient() {
        // Empty, so the finereport.chart.js register built in ServerModule yields no paths for
        // this module.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getChartFiles4IEWebClient() {
        // Empty, so the chart_ie register yields no paths either.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    private String[] getCommonCSSFiles4WebClient() {
		// Reached only through getCssFiles4WebClient, which the first finereport.css register in
		// ServerModule reads.
		return new String[]{
                "/com/fr/web/core/css/widget/basic/widget.quickgrid.css",
                "/com/fr/web/core/css/widget/basic/widget.quickbutton.css",
                "/com/fr/web/core/css/widget/basic/widget.quicklist.css",
                "/com/fr/web/core/css/widget/basic/widget.container.css",
                "/com/fr/web/core/css/widget/basic/widget.message.css"
		};
	}

    /**
     * 获取css文件
     * @return  文件数组
     */
	public String[] getCssFiles4WebClient() {
		return getCommonCSSFiles4WebClient();
	}

    /**
     * Core模块的国际化文件
     * @return  路径数组
     */
    public String[] getLocaleFile() {
        // Has no file extension. TopModule.loadLocaleFiles loads it for
        // GeneralContext.getLocale(), and ServerModule.start passes it to
        // StableFactory.registerLocaleFile.
        return new String[]{"com/fr/general/locale/fr"};
    }

	public String getInterNationalName() {
		// TopModule.getRealInternationalName loads the locale files before calling this, so the
		// baseModule key is looked up with this module's locale file loaded.
		return Inter.getLocText("baseModule");
	}


	
}
