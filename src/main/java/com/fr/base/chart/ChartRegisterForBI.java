/*
 * Holds a process-wide flag for dynamic chart support. It is set from the license when the class
 * loads and refreshed by a license listener on each change; setSupportDynamicChart overrides it
 * until the next change.
 */
package com.fr.base.chart;

import com.fr.license.function.VT4FR;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseListener;

public class ChartRegisterForBI {
    private static boolean supportDynamicChart;

    public static void setSupportDynamicChart(boolean supportDynamicChart) {
        ChartRegisterForBI.supportDynamicChart = supportDynamicChart;
    }

    public static boolean isSupportDynamicChart() {
        return supportDynamicChart;
    }


    static {
        supportDynamicChart = VT4FR.DynamicChart.support();

        FRCoreContext.listenLicense(new LicenseListener(1) {
            @Override
            public void onChange() {
                supportDynamicChart = VT4FR.DynamicChart.support();
            }
        });
    }

}
