/*
 * Lists the plugin extension modules, each tied to an XML element name, an agent name and the
 * fully qualified class name of its agent implementation. A module is found from a tag string with
 * convert. Agents are put into one static ConcurrentHashMap keyed by module and read back through
 * the instance or static getAgent. toString returns the same tag text that convert matches, so
 * convert(m.toString()) returns m.
 */
package com.fr.plugin.injectable;

import com.fr.plugin.xml.PluginElementName;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum PluginModule {
    ExtraCore(PluginElementName.ExtraCore, "ExtraClassManager") {
        public String getAgentImplementationClassName() {
            return "com.fr.plugin.ExtraClassManager";
        }
    },
    ExtraDesign(PluginElementName.ExtraDesign, "ExtraDesignClassManagerProvider") {
        public String getAgentImplementationClassName() {
            return "com.fr.design.ExtraDesignClassManager";
        }
    },
    ExtraReport(PluginElementName.ExtraReport, "ExtraReportClassManagerProvider") {
        public String getAgentImplementationClassName() {
            return "com.fr.report.ExtraReportClassManager";
        }
    },
    ExtraForm(PluginElementName.ExtraForm, "ExtraFormClassManagerProvider") {
        public String getAgentImplementationClassName() {
            return "com.fr.form.main.ExtraFormClassManager";
        }
    },
    ExtraPlatform(PluginElementName.ExtraPlatform, "ExtraPlatformClassManagerProvider") {
        public String getAgentImplementationClassName() {
            return "com.fr.fs.plugin.ExtraPlatformClassManager";
        }
    },
    ExtraChartType(PluginElementName.ExtraChartType, "ExtraChartTypeClassManagerProvider") {
        public String getAgentImplementationClassName() {
            return "com.fr.chart.charttypes.ChartTypeManager";
        }

        // Only this constant overrides the default, returning the shared set that holds
        // "ChangeChart"; every other module gets the empty set.
        public Set<String> descriptionTagNames() {
            return PluginModule.EXTRA_CHART_DESCRIPTION_TAGS;
        }
    },
    ExtraChartDesign(PluginElementName.ExtraChartDesign, "ExtraChartDesignClassManagerProvider") {
        public String getAgentImplementationClassName() {
            return "com.fr.design.ChartTypeInterfaceManager";
        }
    },
    ExtraSchedule(PluginElementName.ExtraSchedule, "ExtraPlatformScheduleClassManagerProvider") {
        public String getAgentImplementationClassName() {
            return "com.fr.schedule.plugin.ExtraPlatformScheduleClassManager";
        }
    };


    private PluginElementName tagName;
    private final String agentName;

    /**
     * descriptionTagNames hands out these two sets directly rather than copying them.
     */
    private static final Set<String> EMPTY_SET = new HashSet();
    private static final Set<String> EXTRA_CHART_DESCRIPTION_TAGS = new HashSet();
    /**
     * Starts empty, so a module's agent is null until registerAgent is called for it; a later
     * registration for the same module replaces the earlier agent.
     */
    private static final Map<PluginModule, PluginModuleAgent> AGENT_MAP = new ConcurrentHashMap();

    static {
        EXTRA_CHART_DESCRIPTION_TAGS.add("ChangeChart");
    }

    private PluginModule(PluginElementName tagName, String agentName) {
        this.tagName = tagName;
        this.agentName = agentName;
    }

    public abstract String getAgentImplementationClassName();

    public Set<String> descriptionTagNames() {
        return EMPTY_SET;
    }

    public PluginElementName getTagName() {
        return this.tagName;
    }

    public static PluginModule convert(String tag) {
        for (PluginModule module : values()) {
            // Matching is exact and case-sensitive on the tag text, and an unmatched or null tag
            // falls through to null.
            if (module.tagName.toString().equals(tag)) {
                return module;
            }
        }

        return null;
    }

    public static void registerAgent(PluginModule module, PluginModuleAgent agent) {
        if (module == null || agent == null) {
            return;
        }

        AGENT_MAP.put(module, agent);
    }

    public PluginModuleAgent getAgent() {
        return AGENT_MAP.get(this);
    }

    /**
     * The unchecked cast takes its type from the caller's target, so a wrong type fails with
     * ClassCastException at the call site, not here.
     */
    public static <T> T getAgent(PluginModule module) {
        return module == null ? null : (T) AGENT_MAP.get(module);
    }

    public String toString() {
        return this.tagName.toString();
    }

	public String getAgentName() {
		return agentName;
	}


}
