/*
 * Maps each tag name of a plugin descriptor XML to one enum constant, keeping the tag text in
 * tagName and returning it from toString. convert goes from text back to a constant, and match
 * uses it to test whether a PluginXmlElement carries this constant's tag.
 */
package com.fr.plugin.xml;

public enum PluginElementName {
    Id("id"),
    Name("name"),
    Version("version"),
    EnvVersion("env-version"),
    RequiredJarTime("jartime"),
    MD5Key("md5-key"),
    Price("price"),
    Vendor("vendor"),
    Description("description"),
    ChangeNodes("change-nodes"),
    Active("active"),
    Hidden("hidden"),
    FunctionRecorder("function-recorder"),
    ExtraCore("extra-core"),
    ExtraDesign("extra-designer"),
    ExtraReport("extra-report"),
    ExtraForm("extra-form"),
    ExtraPlatform("extra-platform"),
    ExtraChartType("extra-chart"),
    ExtraChartDesign("extra-chart-designer"),
    ExtraSchedule("extra-schedule"),
    LifecycleMonitor("lifecycle-monitor"),
    Attributes("attributes"),
    Mobile("mobile"),
    EmbFiles("move-after-install"),
    Dependence("dependence"),
    MainPackage("main-package");

    private final String tagName;

    PluginElementName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String toString() {
        return tagName;
    }

    /**
     * Linear, case-sensitive scan over all constants. For example, "extra-designer" gives
     * ExtraDesign, while an unknown, differently cased or null name gives null.
     */
    public static PluginElementName convert(String name) {
        for (PluginElementName value : values()) {
            if (value.tagName.equals(name)) {
                return value;
            }
        }
        return null;
    }

    /**
     * An unrecognised element name converts to null, which equals no constant, so match then
     * returns false.
     */
    public boolean match(PluginXmlElement element) {
        return convert(element.getName()) == this;
    }
}
