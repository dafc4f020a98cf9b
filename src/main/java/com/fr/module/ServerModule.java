/*
 * Extends TopModule's startup with web-server registration and leaves the lists to subclasses
 * through the abstract hooks at the end. start registers the script namespace, the services, the
 * weblet creators and a UUID attachment-id creator. It adds script and stylesheet resource
 * registers owned by this instance, the unit-test files and the locale files, and finally records
 * the module as started. Each register is an anonymous ResourceRegister whose filePaths calls a
 * hook, or scans plugin handlers, every time it is asked. stop removes only the script and
 * stylesheet registers owned by this instance.
 */
package com.fr.module;

import com.fr.base.DefaultNameSpace;
import com.fr.general.ModuleContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.handlers.UUIDAttachmentIDCreator;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.factory.WebletFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 报表埋点该抽象类
 */
public abstract class ServerModule extends TopModule {

    public ServerModule() {
        super();
    }

    public void start() {
        // TopModule.start runs first, so formula descriptions, the calculator, the cache and
        // config providers, and locale loading precede the web registrations here.
        super.start();
        StableFactory.registerMarkedObject("com.fr.stable.script.NameSpace", DefaultNameSpace.getInstance());
        registerServices();
        WebletCreator[] webletCreators = webletCreator4Register();
        // The subclass must return an array, possibly empty; a null array throws
        // NullPointerException here and aborts start.
        for (WebletCreator webletCreator : webletCreators) {
            WebletFactory.registerWebletCreator(webletCreator);
        }
        StableFactory.registerMarkedObject("AttachmentIDCreator", new UUIDAttachmentIDCreator());
        registerJavaScriptFiles();
        registerStyleFiles();
        WebUnitManager.getInstance().registerFiles4WebUnitTest(getFiles4WebUnitTest());
        StableFactory.registerLocaleFile(getLocaleFile());
        // Recorded last and under ServerModule's class name, not the subclass's. If an earlier
        // step throws, the module is left unrecorded under this key, though TopModule's key is
        // already set.
        ModuleContext.registerStartedModule(ServerModule.class.getName(), this);
    }

    private void registerServices() {
        ReportDispatcher.registerGroupService(service4Register());
    }

    private void registerStyleFiles() {
        // finereport box css
        StableFactory.registerStyleFiles(this, new ResourceRegister("finereport.css") {
            public String[] filePaths() {
                return getCssFiles4WebClient();
            }
        });

        // extra css from plugins
        StableFactory.registerStyleFiles(this, new ResourceRegister("finereport.css") {
            public String[] filePaths() {
                return getExtraCssFiles();
            }
        });
    }

    private void registerJavaScriptFiles() {
        // finereport box js
        StableFactory.registerJavaScriptFiles(this, new ResourceRegister("finereport.js") {
            public String[] filePaths() {
                // Concatenates the module's scripts first and the plugin scripts second.
                return ArrayUtils.addAll(getFiles4WebClient(), getExtraJavaScriptFiles());
            }
        });

        // finereport chart box js, style chart
        StableFactory.registerJavaScriptFiles(this, new ResourceRegister("finereport.chart.js") {
            public String[] filePaths() {
                return getChartFiles4WebClient();
            }
        });

        // chart_ie
        StableFactory.registerJavaScriptFiles(this, new ResourceRegister("chart_ie") {
            public String[] filePaths() {
                return getChartFiles4IEWebClient();
            }
        });
    }

    public void stop() {
        // TopModule.stop is empty, so services, weblets, marked objects and locale files
        // registered in start are not undone here.
        removeRegisteredProducers();
    }

    private void removeRegisteredProducers() {
        // Removal is keyed by this instance, which matches the owner passed to each register call
        // in start.
        StableFactory.removeJavaScriptRegisters(this);
        StableFactory.removeStyleFilesRegisters(this);
    }

    private String[] getExtraJavaScriptFiles() {
        // A LinkedHashSet drops duplicate paths across plugins but keeps first-seen order. For
        // example, handlers giving [a.js, b.js] and [b.js, c.js] yield [a.js, b.js, c.js].
        Set<String> allfiles = new LinkedHashSet<String>();
        ExtraClassManagerProvider agent = PluginModule.getAgent(PluginModule.ExtraCore);
        // With no plugin agent, the set stays empty and an empty array is returned.
        if (agent != null) {
            for (Iterator iterator = agent.getArray("JavaScriptFileHandler").iterator(); iterator.hasNext();) {
                // Each entry under the JavaScriptFileHandler key is cast to that type; an entry of
                // another type throws ClassCastException.
                JavaScriptFileHandler handler = (JavaScriptFileHandler) iterator.next();
                allfiles.addAll(Arrays.asList(handler.pathsForFiles()));
            }
        }
        return allfiles.toArray(new String[allfiles.size()]);
    }

    private String[] getExtraCssFiles() {
        // Works the same way as the script scan, but over entries under the CssFileHandler key.
        Set<String> allfiles = new LinkedHashSet<String>();
        ExtraClassManagerProvider agent = PluginModule.getAgent(PluginModule.ExtraCore);
        if (agent != null) {
            for (Iterator iterator = agent.getArray("CssFileHandler").iterator(); iterator.hasNext();) {
                CssFileHandler handler = (CssFileHandler) iterator.next();
                allfiles.addAll(Arrays.asList(handler.pathsForFiles()));
            }
        }
        return allfiles.toArray(new String[allfiles.size()]);
    }

    /**
     * These hooks are called from start, or later from the resource registers' filePaths, so they
     * must not depend on state set after start.
     */
    public abstract Service[] service4Register();

    public abstract WebletCreator[] webletCreator4Register();

    public abstract String[] getFiles4WebUnitTest();

    public abstract String[] getFiles4WebClient();

    public abstract String[] getChartFiles4WebClient();

    public abstract String[] getChartFiles4IEWebClient();

    public abstract String[] getCssFiles4WebClient();


}
