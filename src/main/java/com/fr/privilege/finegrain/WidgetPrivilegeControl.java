/*
 * Keeps four role sets per widget: the inherited invisible set plus unusable, usable and visible
 * sets. From these it decides whether a user's roles hide or disable the widget. In the compatible
 * mode the invisible and unusable sets are deny lists. In the other mode the visible and usable
 * sets are allow lists, and a role missing from them means hidden or disabled. Each role is saved
 * as its own child element by writeSonXMl and added back one at a time by readSonXMl. An empty tag
 * name is read as the older comma-separated attribute instead.
 */
package com.fr.privilege.finegrain;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 组件权限控制类
 */
public class WidgetPrivilegeControl extends  AbstractPrivilegeControl {
    
    /**
     * Each tag is paired with its attribute: one element per role, with the role name in the
     * attribute. Renaming any of these strings stops previously saved roles from being read back.
     */
    private static final String UNUSABLE_TAG = "PrivilegeUnusableRole";
    private static final String UNUSABLE_ATTR = "privilegeUnusableRole";
    private static final String VISIBLE_TAG = "privilegeVisible";
    private static final String VISIBLE_ATTR = "visibleRole";
    private static final String USABLE_TAG = "PrivilegeUsable";
    private static final String USABLE_ATTR = "usableRole";
    /**
     * Attribute of the older format that holds all unusable roles in one comma-separated string;
     * only compatiable705 reads it.
     */
    private static final String UNUSABLE_SET_ATTR = "privilegeUnusableSet";

    /**
     * 控制不可用的集合, 里面的全都是字符串, 里面存放的是不可用角色的集合!
     */
    protected PrivilegeSet privilegeUnusableSet = PrivilegeSetFactory.createPrivilegeSet();

    /**
     * 可用权限
     */
    private PrivilegeSet usableSet = PrivilegeSetFactory.createPrivilegeSet();

    /**
     * 可视权限.
     */
    private PrivilegeSet visibleSet = PrivilegeSetFactory.createPrivilegeSet();


    
    /**
     * Wraps the given strings in a PrivilegeSet through the factory, in the same way as the public
     * setters below.
     */
    private void setPrivilegeUnusableSet(HashSet<String> privilegeUnusableSet) {
        this.privilegeUnusableSet = PrivilegeSetFactory.createPrivilegeSet(privilegeUnusableSet);
    }

    public void setUsableSet(HashSet<String> usableSet) {
        this.usableSet = PrivilegeSetFactory.createPrivilegeSet(usableSet);
    }

    public void setVisibleSet(HashSet<String> visibleSet) {
        this.visibleSet = PrivilegeSetFactory.createPrivilegeSet(visibleSet);
    }

    /**
     * These PrivilegeSet overloads install the set object as given; clone uses them to put the
     * cloned sets into the copy.
     */
    private void setPrivilegeUnusableSet(PrivilegeSet privilegeUnusableSet) {
        this.privilegeUnusableSet = privilegeUnusableSet;
    }

    private void setUsableSet(PrivilegeSet usableSet) {
        this.usableSet = usableSet;
    }

    private void setVisibleSet(PrivilegeSet visibleSet) {
        this.visibleSet = visibleSet;
    }

    /**
     * 组件不可用权限比对
     * @return 不可用
     */
    public boolean checkUnusable(String userRole) {
        return this.privilegeUnusableSet.contains(userRole);
    }

    /**
     * 组件不可用权限比对
     * @return 不可用
     */
    public boolean checkUnusable(String[] userRoles) {
        // Any-match rule: true as soon as one of the roles is in the deny set, and false for an
        // empty array.
        for (int i = 0; i < userRoles.length; i++) {
            if (this.privilegeUnusableSet.contains(userRoles[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * 组件可用权限比对
     * @return 可用
     */
    public boolean checkUsable(String userRole) {
        return this.usableSet.contains(userRole);
    }

    /**
     * 组件可用权限比对
     * @return 可用
     */
    public boolean checkUsable(String[] userRoles) {
        // Any-match over the allow list. In the non-compatible mode of isDisable an empty role
        // array gives false here, so the widget ends up disabled.
        for (int i = 0; i < userRoles.length; i++) {
            if (this.usableSet.contains(userRoles[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * 组件可视权限比对
     * @return 可视
     */
    public boolean checkVisiable(String userRole) {
        return this.visibleSet.contains(userRole);
    }

    /**
     * 组件可视权限比对
     * @return 可视
     */
    public boolean checkVisiable(String[] userRoles) {
        // Any-match over the visible allow list; isInvisible negates the result in the
        // non-compatible mode.
        for (int i = 0; i < userRoles.length; i++) {
            if (this.visibleSet.contains(userRoles[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * 权限集合(包括不可视以及{@link #UNUSABLE_ATTR} {@link #USABLE_ATTR} {@link #VISIBLE_ATTR})
     * @return 权限集合
     */
    @Override
    public String[] getAllEditedRoles() {
        // Collects the union of all four sets into a HashSet, so a role that appears in several
        // sets is returned once; the order of the result is not defined.
        HashSet<String> all = new HashSet<String>();
        String[] privilegeRole = this.privilegeInvisibleSet.getAllRoles();
        for (String aPrivilegeRole : privilegeRole) {
            all.add(aPrivilegeRole);
        }
        String[] unusableRole = this.privilegeUnusableSet.getAllRoles();
        for (String anUnusableRole : unusableRole) {
            all.add(anUnusableRole);
        }

        String[] usableRole = this.usableSet.getAllRoles();
        for (String aUsableRole : usableRole) {
            all.add(aUsableRole);
        }

        String[] visibleRole = this.visibleSet.getAllRoles();
        for (String aVisibleRole : visibleRole) {
            all.add(aVisibleRole);
        }
        return new ArrayList<String>(all).toArray(new String[all.size()]);
    }

    /**
     * 移除不可用角色
     * @param role  角色名
     */
    public void removeUnusableRole(String role) {
        this.privilegeUnusableSet.remove(role);
    }

    /**
     * 添加不可用角色
     * @param role  角色名
     */
    public void addUnusableRole(String role) {
        this.privilegeUnusableSet.add(role);
    }

    /**
     * 移除可用角色
     * @param role  角色名
     */
    public void removeUsableRole(String role) {
        this.usableSet.remove(role);
    }

    /**
     * 添加可用角色
     * @param role 角色名
     */
    public void addUsableRole(String role) {
        this.usableSet.add(role);
    }

    /**
     * 移除可视角色
     * @param role  角色名
     */
    public void removeVisiableRole(String role) {
        this.visibleSet.remove(role);
    }

    /**
     * 添加可视角色
     * @param role  角色名
     */
    public void addVisiableRole(String role) {
        this.visibleSet.add(role);
    }
    
    /**
     * 检查组件是否隐藏
     * @param original      是否兼容旧版本权限的模式(true-兼容旧版本)
     * @param rolenames     角色名称数组
     * @return true,隐藏; false,不隐藏
     */
    public boolean isInvisible(boolean original, String[] rolenames) {
        // Example: original false, roles {"a"}, visibleSet {"b"}: checkVisiable is false, so the
        // widget is invisible. With original true and an empty invisible set, the same roles leave
        // it visible.
        return original ? this.checkInvisible(rolenames) : !this.checkVisiable(rolenames);
    }

    /**
     * 检查组件是否不可使用
     * @param original  是否兼容旧版本权限的模式(true-兼容旧版本)
     * @param rolenames 角色名称数组
     * @return true,不可用; false,可用
     */
    public boolean isDisable(boolean original, String[] rolenames) {
        // The same pattern for usability: the unusable deny list when original is true, otherwise
        // a negated match against usableSet.
        return original ? this.checkUnusable(rolenames) : !this.checkUsable(rolenames);
    }


    @Override
    public boolean isEmpty() {
        // The control counts as empty only when the inherited state and all three sets here are
        // empty.
        return super.isEmpty() && privilegeUnusableSet.isEmpty() && usableSet.isEmpty() && visibleSet.isEmpty();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy, so the three sets are replaced with clones below.
        // Without this, role edits on the copy would also change the original.
        WidgetPrivilegeControl wc = (WidgetPrivilegeControl) super.clone();
        wc.setPrivilegeUnusableSet(privilegeUnusableSet.clone());
        wc.setVisibleSet(visibleSet.clone());
        wc.setUsableSet(usableSet.clone());

        return wc;
    }

    /**
     * 兼容7.0.5以下版本(7.0.5的数据存放在一个逗号分隔的字符串中)
     * @param reader   xmlreader
     */
    private void compatiable705(XMLableReader reader){
        // A missing attribute defaults to empty, which adds no roles. Example: "r1,,r2" splits to
        // r1, empty, r2; the empty entry is skipped, so r1 and r2 are added.
        String roles = reader.getAttrAsString(UNUSABLE_SET_ATTR, "");
        String[] unuse = StringUtils.isEmpty(roles) ? new String[]{} : roles.split(",");
        for(int i = 0, len = unuse.length; i < len; i ++){
            if(StringUtils.isNotEmpty(unuse[i])){
                addUnusableRole(unuse[i]);
            }
        }
    }

    @Override
    protected void readSonXMl(XMLableReader reader, String tagName) {
        // An empty tag name is taken as the older layout and handled by compatiable705; otherwise
        // the tag is matched against the three role tags.
        if (StringUtils.isEmpty(tagName)) {
            //兼容7.0.5以下版本(7.0.5的数据存放在一个逗号分隔的字符串中)
            compatiable705(reader);
        } else {
            if (ComparatorUtils.equals(UNUSABLE_TAG, tagName)) {
                // A tag that lacks its attribute still adds a role, which is the empty string.
                this.addUnusableRole(reader.getAttrAsString(UNUSABLE_ATTR, StringUtils.EMPTY));
            }

            if (ComparatorUtils.equals(VISIBLE_TAG, tagName)) {
                this.addVisiableRole(reader.getAttrAsString(VISIBLE_ATTR, StringUtils.EMPTY));
            }

            if (ComparatorUtils.equals(USABLE_TAG, tagName)) {
                this.addUsableRole(reader.getAttrAsString(USABLE_ATTR, StringUtils.EMPTY));
            }
        }

    }

    @Override
    protected void writeSonXMl(XMLPrintWriter writer) {

        // One element per role for each set, in the set's iteration order; readSonXMl adds each
        // one back, so a save and load restores all three sets.
        Iterator unusableInterator = this.privilegeUnusableSet.iterator();
        while (unusableInterator.hasNext()) {
            writer.startTAG(UNUSABLE_TAG);
            writer.attr(UNUSABLE_ATTR, (String) unusableInterator.next());
            writer.end();
        }

        Iterator visibleInterator = this.visibleSet.iterator();
        while (visibleInterator.hasNext()) {
            writer.startTAG(VISIBLE_TAG);
            writer.attr(VISIBLE_ATTR, (String) visibleInterator.next());
            writer.end();
        }

        Iterator usableInterator = this.usableSet.iterator();
        while (usableInterator.hasNext()) {
            writer.startTAG(USABLE_TAG);
            writer.attr(USABLE_ATTR, (String) usableInterator.next());
            writer.end();
        }
    }
}
