/*
 * Represents one licensable function, identified by a marker number and a locale key, whose
 * support flag is cached from the current license. Each instance adds itself to a shared sandbox
 * list when its marker is below 81. It computes the flag at construction and recomputes it through
 * a license listener whenever the license changes. Accessors and refreshes first scan the shared
 * list and throw if two registered points share a marker.
 */
package com.fr.license.function;

import com.fr.license.exception.RegistEditionException;
import com.fr.locale.InterProviderFactory;
import com.fr.plugin.manage.PluginStartup;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.regist.FRCoreContext;
import com.fr.regist.FunctionPoint;
import com.fr.regist.LicenseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseFunctionPoint implements FunctionPoint {

    /**
     * Markers of 81 or more are not added to VALUES, so values(), getAll(), refreshAll() and the
     * duplicate check all skip them.
     */
    private static final int MAX_FUNCTION_NUM = 81;
    private static final List<BaseFunctionPoint> VALUES = PluginSandboxCollections.newSandboxList();
    private final int marker;
    private final String localKey;

    /**
     * Volatile so a value written by refreshCache() is seen by other threads that read support().
     */
    private volatile boolean support;

    static {
        PluginStartup.start();
    }

    public BaseFunctionPoint(int marker, String localKey) {
        this.marker = marker;
        this.localKey = localKey;
        // Registration comes before initCache() so the duplicate check in refreshCache() already
        // includes this point; for example, a second point with marker 17 fails here with
        // RuntimeException.
        this.register();
        initCache();
    }

    private void initCache() {
        refreshCache();
        FRCoreContext.listenLicense(new LicenseListener(Integer.MAX_VALUE) {
            @Override
            public void onChange() {
                BaseFunctionPoint.this.refreshCache();
            }
        });
    }


    public static List<BaseFunctionPoint> values() {
        return VALUES;
    }

    private void register() {
        if (marker < MAX_FUNCTION_NUM) {
            VALUES.add(this);
        }
    }


    @Override
    public int getMarker() {
        this.checkValid();
        return marker;
    }

    @Override
    public String getLocaleKey() {
        this.checkValid();
        return localKey;
    }

    @Override
    public boolean support() {
        return support;
    }

    @Override
    public void checkSupport() throws RegistEditionException {
        if (!this.support()) {
            throw new RegistEditionException(this);
        }
    }

    @Override
    public String toString() {
        checkValid();
        return InterProviderFactory.getProvider().getLocText(getLocaleKey());
    }

    private void checkValid() {
        Set<Integer> markerSet = new HashSet<Integer>();
        for (BaseFunctionPoint point : BaseFunctionPoint.values()) {
            if (markerSet.contains(point.marker)) {
                throw new RuntimeException();
            }
            markerSet.add(point.marker);
        }
    }


    public static List<FunctionPoint> getAll() {
        return new ArrayList<FunctionPoint>(BaseFunctionPoint.values());
    }


    private void refreshCache() {
        this.checkValid();
        this.support = FRCoreContext.getLicense().support(this);
    }

    public static void refreshAll() {
        for (BaseFunctionPoint point : BaseFunctionPoint.values()) {
            point.refreshCache();
        }
    }
}
