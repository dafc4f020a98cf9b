/*
 * Holds a plugin's identity as an immutable ID and Version pair. Instances are built by parsing a
 * folder name, reading a PluginView or from explicit values, and each factory returns null for a
 * blank ID. The comparison methods act only on markers with the same ID and order them by Version.
 */
package com.fr.plugin.context;

import com.fr.plugin.basic.version.Version;
import com.fr.plugin.view.PluginView;
import com.fr.stable.AssistUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;

/**
 * 插件标签
 * 用于区分插件的身份。
 * 和插件Xml不同的是它是只读的。
 */
public class PluginMarker {

    private final String pluginID;
    private final Version version;


    /**
     * 解析插件在插件目录中的形式
     * plugin-com.fr.plugin.demo-1.0.0.1
     *
     * @param nodeName 插件节点名字
     * @return 插件节点解析, 无法解析时为空
     */
    public static PluginMarker parse(String nodeName) {
        if (StringUtils.isBlank(nodeName)) {
            return null;
        }
        String[] arr = nodeName.split("-");
        if (arr.length != 3) {
            return null;
        }
        if (!"plugin".equals(arr[0])) {
            return null;
        }
        String id = arr[1];
        String version = arr[2];
        return StringUtils.isBlank(id) ? null : new PluginMarker(id, version);
    }

    public static PluginMarker read(PluginView pluginView) {
        if(pluginView==null){
            return null;
        }
        String id = pluginView.getID();
        return StringUtils.isBlank(id) ? null : new PluginMarker(id, pluginView.getVersion());
    }

    public static PluginMarker create(String pluginID, String version) {
        return StringUtils.isBlank(pluginID) ? null : new PluginMarker(pluginID, version);
    }

    private PluginMarker(String pluginID, String version) {
        assert pluginID != null;
        this.pluginID = pluginID;
        this.version = Version.create(version);
    }

    /**
     * plugin-id-版本号
     */
    public String getHomeName() {
        // Builds the same "plugin-id-version" form that parse reads back.
        return CommonUtils.join(new String[]{"plugin", getPluginID(), getVersion()}, "-");
    }

    public String getPluginID() {
        return pluginID;
    }

    public String getVersion() {
        return version.getVersionStr();
    }

    /**
     * id和版本号都不为空就算是有效
     *
     * @return
     */
    public boolean valid() {
        return StringUtils.isNotBlank(pluginID) && StringUtils.isNotBlank(version.getVersionStr());
    }

    public boolean invalid() {
        return !valid();
    }

    /**
     * 判断自己是不是比pinfo高的版本,ID相同则直接判断版本
     *
     * @param pinfo
     * @return
     */
    public boolean isHigherThan(PluginMarker pinfo) {
        // Different IDs, or a null argument, give false here and in isLowerThan. So two markers
        // with different IDs are neither higher nor lower than each other.
        return pinfo != null && pluginID.equals(pinfo.getPluginID()) && version.compareTo(pinfo.version) > 0;
    }

    public boolean notLowerThan(PluginMarker pinfo) {
        // Version equality is checked by compareTo == 0 in versionEquals, not by Version.equals.
        return isHigherThan(pinfo) || versionEquals(pinfo);
    }

    public boolean isLowerThan(PluginMarker pinfo) {
        return pinfo != null && AssistUtils.equals(pluginID, pinfo.getPluginID()) && version.compareTo(pinfo.version) < 0;
    }

    public boolean notHigherThan(PluginMarker pinfo) {
        return isLowerThan(pinfo) || versionEquals(pinfo);
    }

    /**
     * 判断两个node是不是代表同一个Node, ID相同且版本号相同
     *
     * @param o 其它Node
     * @return 如果ID相同且版本号相同返回true, 否则返回false
     */
    @Override
    public boolean equals(Object o) {
        // Equal markers need both the same ID and equal Version objects.
        if (o == null || !(o instanceof PluginMarker)) {
            return false;
        }
        PluginMarker info = (PluginMarker) o;
        return AssistUtils.equals(pluginID, info.pluginID)
                && AssistUtils.equals(version, info.version);
    }

    @Override
    public int hashCode() {
        // Only the version is hashed, so equal markers still hash alike, and markers sharing a
        // version but not an ID land in the same bucket.
        return version.hashCode();
    }

    /**
     * 判断两个插件的版本是否相等，不同版本可能代表新旧版本，也可能代表升降级
     *
     * @param o 比较对象
     * @return 判断两个插件的版本是否相等
     */
    boolean versionEquals(Object o) {
        if (o == null || !(o instanceof PluginMarker)) {
            return false;
        }
        PluginMarker info = (PluginMarker) o;
        return AssistUtils.equals(pluginID, info.pluginID)
                && version.compareTo(info.version) == 0;
    }

    /**
     * Null-safe ID match that ignores the version.
     */
    public boolean isSameID(PluginMarker info) {
        return info != null && AssistUtils.equals(pluginID, info.pluginID);
    }
}
