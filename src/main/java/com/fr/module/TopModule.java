/*
 * Base startup shared by every module. start loads registration, registers XML descriptions for
 * formula and parameter types, and registers the tokenizer and writer finder from overridable
 * factory methods. It also registers the calculator and the cache and config providers. It then
 * records the module as started under TopModule's class name and loads locale files. The
 * hasLoadLocaleFiles flag makes that loading happen once per instance, whether start or
 * getRealInternationalName reaches it first. startFinish and stop do nothing.
 */
package com.fr.module;

import com.fr.base.BaseObjectTokenizer;
import com.fr.base.ConfigManagerFactory;
import com.fr.base.ConfigProvider;
import com.fr.base.Formula;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.base.ResultFormula;
import com.fr.base.ScriptFormula;
import com.fr.cache.CacheProvider;
import com.fr.file.CacheManager;
import com.fr.general.BaseObjectXMLWriterFinder;
import com.fr.general.GeneralContext;
import com.fr.general.ManagerFactory;
import com.fr.general.ModuleContext;
import com.fr.general.SiteCenter;
import com.fr.locale.InterProviderFactory;
import com.fr.register.Register;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.module.Module;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

public abstract class TopModule implements Module {
	//是否加载国际化文件
	private boolean hasLoadLocaleFiles = false;
    public TopModule() {
        super();
    }

	public void start() {		
		Register.load();
		SiteCenter.getInstance();

		StableFactory.registerXMLDescription("Formula", new Formula());
		StableFactory.registerXMLDescription("ScriptFormula", new ScriptFormula());
		StableFactory.registerXMLDescription("TFC", new ResultFormula());
		StableFactory.registerXMLDescription("Parameter", new Parameter());
		StableFactory.registerXMLDescription("MultiFieldParameter", new MultiFieldParameter());
		// Both factory methods are public, so a subclass can override them to register its own
		// tokenizer or writer finder here.
		StableFactory.registerMarkedObject(ObjectTokenizer.XML_TAG, startXMLReadObjectTokenizer());
		StableFactory.registerMarkedObject(ObjectXMLWriterFinder.XML_TAG, startObjectXMLWriterFinder());
		CalculatorProviderContext.registerCalculatorProvider(Calculator.createCalculator());
        ManagerFactory.registerCacheProvider((CacheProvider) CacheManager.getProviderInstance());
        ManagerFactory.registerConfigProvider((ConfigProvider) ConfigManagerFactory.getProviderInstance());
		
		//启动完成后, 登记该module已启动
		ModuleContext.registerStartedModule(TopModule.class.getName(), this);
		
		loadLocaleFiles();
	}

	//加载国际化文件, 跟注册国际化文件是两件事情
	private void loadLocaleFiles() {
		if(!hasLoadLocaleFiles) {
            // Files are loaded for the locale current at this moment; once the flag is set, a
            // later locale change does not reload them.
            for (String localeFile : getLocaleFile()) {
                InterProviderFactory.getProvider().loadLocaleFile(GeneralContext.getLocale(), localeFile);
            }
			hasLoadLocaleFiles = true;
		}
	}

	public ValueConverter valueConverter() {
		return ValueConverter.DEFAULT;
	}

	public ObjectTokenizer startXMLReadObjectTokenizer() {
		return new BaseObjectTokenizer();
	}

	public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
		return new BaseObjectXMLWriterFinder();
	}

	public String getRealInternationalName() {
		// Ensures the module's locale files are loaded before the subclass resolves its display
		// name, even if start has not yet run.
		loadLocaleFiles();
		return getInterNationalName();
	}

	/**
	 * An empty hook; subclasses in this document do not override it.
	 */
	public void startFinish() {
		
	}

	public void stop() {
		
	}

}
