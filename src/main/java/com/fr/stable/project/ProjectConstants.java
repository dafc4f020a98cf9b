package com.fr.stable.project;

/**
 * Every field here is a compile-time String constant, so it is copied into each class that uses
 * it; changing a value takes effect only after those classes are recompiled. The private
 * constructor keeps the class from being instantiated.
 */
public class ProjectConstants {

    /**
     * Relative name, example: reportlets
     */
    public static final String REPORTLETS_NAME = "reportlets";
    /**
     * resultlets
     */
    public static final String RESULTLETS_NAME = "resultlets";

    /**
     * Relative name, example: resources
     */
    public static final String RESOURCES_NAME = "resources";
    /**
     * Relative name, example: plugins
     */
    public static final String PLUGINS_NAME = "plugins";
    /**
     * Relative name, example: locale
     */
    public static final String LOCALE_NAME = "locale";
    /**
     * Relative name, example: lib
     */
    public static final String LIB_NAME = "lib";
    /**
     * Relative name, example: finedb
     */
    public static final String FINE_DB_NAME = "finedb";
    /**
     * Relative name, example: logdb
     */
    public static final String LOG_DB_NAME = "logdb";
    /**
     * assist
     */
    public static final String ASSIST_NAME = "assist";

    public static final String ASSETS_NAME = "assets";

    public static final String CLASSES_NAME = "classes";
    /**
     * 地图目录名
     */
    public static final String CHART_MAP = "chartmap";
    
    /**
     * SVG地图目录名
     */
    public static final String CHART_MAP_SVG = "chartmapsvg";
    public static final String CHART_MAP_SVG_CUSTOM = "user-defined";
    /**
     * Reuse Name
     */
    public static final String REUSE_NAME = "FineReport.Reuse";
    /**
     * Relative name, example: logs
     */
    public static final String LOGS_NAME = "logs";
    /**
     * Relative name, example: WebReport
     */
    public static final String WEBAPP_NAME = "WebReport";
    /**
     * cache file name
     */
    public static final String CACHE_FILE_NAME = "cache";

    public static final String EXCEL_TEMP_FILE_NAME = "excel-temp";
    
    public static final String SUBMIT_ERROR_FILE_NAME = "submit-error-temp";

    /**
     * RELATIVE TO WEBAPP.
     */
    public static final String WEBINF_NAME = "WEB-INF";

    /**
     * 信息中心
     */
    public static final String PERFORMANCE_NAME = "performance";

    /**
     * 临时文件后缀名
     */
    public static final String TEMP_SUFFIX = ".tmp";
    /**
     * CPT文件文件后缀名
     */
    public static final String CPT_SUFFIX = ".cpt";
    /**
     * Like the other suffixes it keeps the leading dot, so it is appended to a base name as is:
     * "report" + FRM_SUFFIX gives "report.frm".
     */
    public static final String FRM_SUFFIX=".frm";
  //导出xls文件后缀名
    public static final String XLS_SUFFIX = ".xls";
    /**
     * utility class
     */
    private ProjectConstants() {
    }
}
