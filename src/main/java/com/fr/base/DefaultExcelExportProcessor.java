/*
 * Decides whether Excel export should use the XLSX format. It says yes only when the major Java
 * version is at least 5 and the POI XSSFWorkbook class can be loaded by name.
 */
package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.impl.AbstractExcelExportProcessor;

public class DefaultExcelExportProcessor extends AbstractExcelExportProcessor {

    private static final String POI_2007_CLASS = "org.apache.poi.xssf.usermodel.XSSFWorkbook";
    private static final int JDK_5 = 5;

    @Override
    public boolean isExportAsXLSX() {
        // For example, a major version of 4 returns false without trying to load the class.
        if (StableUtils.getMajorJavaVersion() < JDK_5) {
            return false;
        }

        try {
            // The class is only loaded to test that it is on the classpath; the result is
            // discarded.
            GeneralUtils.classForName(POI_2007_CLASS);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (Exception excp) {
            FRLoggerFactory.getLogger().error(excp.getMessage());
        }

        return false;
    }
}
