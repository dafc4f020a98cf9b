/*
 * Declares the lifecycle hooks start, startFinish and stop for a module, along with its
 * internationalized names and locale files. It also holds the fully qualified class names of known
 * modules as string constants.
 */
package com.fr.stable.module;

public interface Module {
    
    /**
     * These are plain strings, so the named classes do not need to be on the compile-time
     * classpath of this interface.
     */
    String CHART_MODULE = "com.fr.chart.module.ChartModule";
    
    String CHART_DESIGNER_MODULE = "com.fr.design.module.ChartDesignerModule";
    
    String FORM_MODULE = "com.fr.form.module.FormModule";
    
    String FORM_DESIGNER_MODULE = "com.fr.design.module.FormDesignerModule";
    
    String PAGE_MODULE = "com.fr.page.module.PageModule";
    
    String VIEW_MODULE = "com.fr.view.module.ViewModule";
    
    String WRITE_MODULE = "com.fr.write.module.WriteModule";

    String WRITE_ENHANCE_MODULE = "com.fr.report.enhancement.engine.write.module.WriteEnhanceModule";
    
    String ENGINE_MODULE = "com.fr.report.module.EngineModule";

    String REMOTE_MODULE = "com.fr.remote.module.RemoteModule";

    String PERFORMANCE_MODULE = "com.fr.performance.module.PerformanceModule";
    
    String FS_MODULE = "com.fr.fs.FSModule";

    /**
     * 启动运行
     */
    void start();

    /**
     * 返回国际化的键值名字
     * 英文/日文(和上面区分开)!
     *
     * @return 名字
     */
    String getRealInternationalName();

    /**
     * 返回国际化的键值名字
     *
     * @return 名字
     */
    String getInterNationalName();

    /**
     * 初始化阶段完成
     */
    void startFinish();

    /**
     * 返回本地化文件,没有返回{}
     *
     * @return 本地化文件
     */
    String[] getLocaleFile();

    /**
     * 结束运行
     */
    void stop();
}
