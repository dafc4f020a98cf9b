/*
 * Extends the hidden-role control with a replacement value for a cell, set per role. newValueMap
 * maps each role to its value, and newValuePrivilegeSet holds the same roles so that lookups use
 * the set's role matching. The values are read from and written to CellPrivilegeRole elements,
 * each holding a CellNewValue object, next to the inherited hidden-role data.
 */
package com.fr.privilege.finegrain;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CellPrivilegeControl extends AbstractPrivilegeControl{
    private static final String VALUE_TAG = "CellNewValue"; //单元格新值标签
    private static final String CELL_PRIVILEGE_ROLE_TAG = "CellPrivilegeRole";
    private static final String CELL_PRIVILEGE_ROLE_ATTR = "cellPrivilegeRole";

    private HashMap<String,Object> newValueMap = new HashMap<String,Object>();
    //新值中的角色，用于优先选择角色set
    private PrivilegeSet newValuePrivilegeSet = PrivilegeSetFactory.createPrivilegeSet();

    public HashMap<String, Object> getNewValueMap() {
        return newValueMap;
    }

    /**
     * Rebuilds the role set from the map's keys so that the map and the set stay in step.
     */
    private void setNewValueMap(HashMap<String, Object> newValueMap) {
        this.newValueMap = newValueMap;
        newValuePrivilegeSet = PrivilegeSetFactory.createPrivilegeSet();
        for(String key : newValueMap.keySet()) {
            newValuePrivilegeSet.add(key);
        }
    }

    /**
     * 根据角色获取单元格的新值
     *
     * @param userRoles 当前用户的角色
     * @return 单元格新值
     */
    public Object getNewValueFromRole(String[] userRoles) {
        // Walks the user's roles in order and returns the first non-null value whose role the set
        // matches. With roles {x,y} and only y mapped, y's value is returned; with no match the
        // result is null.
        int len = userRoles.length;
        for (int i = 0; i < len; i++) {
            String effectRole = newValuePrivilegeSet.getEffectRole(userRoles[i]);
            if (effectRole != null) {
                Object val = newValueMap.get(effectRole);
                if (val != null) {
                    return val;
                }
            }
        }
        return null;
    }

    @Override
    public String[] getAllEditedRoles() {
        // Merges the hidden roles with the roles that have new values, without duplicates; the
        // array order follows the hash set.
        HashSet<String> roleSet = new HashSet<String>();
        String[] invisibleRoles = super.getAllEditedRoles();
        for(String currentInvisibleRole : invisibleRoles) {
            roleSet.add(currentInvisibleRole);
        }

        for(Map.Entry currentEntry : newValueMap.entrySet()) {
            roleSet.add((String) currentEntry.getKey());
        }
        return new ArrayList<String>(roleSet).toArray(new String[roleSet.size()]);
    }

    @Override
    public boolean isEmpty(){
        return super.isEmpty() && this.newValueMap.isEmpty();
    }

    /**
     * Carries the value out of the anonymous reader below. It is reset for each role, so a role
     * without a CellNewValue child is stored with a null value.
     */
    private Object temp_value;
    @Override
    protected void readSonXMl(XMLableReader reader, String tagName){
        if(ComparatorUtils.equals(CELL_PRIVILEGE_ROLE_TAG, tagName)) {
            String role = reader.getAttrAsString(CELL_PRIVILEGE_ROLE_ATTR, "");
            temp_value = null;
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    String tagName = reader.getTagName();
                    if(ComparatorUtils.equals(VALUE_TAG, tagName)) {
                        try {
                            // The blank-content flag is set only while the value is read, and
                            // finally resets it even when reading fails.
                            reader.ckeckBlankContent = true;
                            temp_value = GeneralXMLTools.readObject(reader, true);
                        } finally {
                            reader.ckeckBlankContent = false;
                        }

                    }
                }
            });

             // A missing role attribute stores the value under the empty role name, and a repeated
             // role overwrites its earlier value.
             newValuePrivilegeSet.add(role);
             newValueMap.put(role,temp_value);
        }
    }

    @Override
    protected void writeSonXMl(XMLPrintWriter writer) {
        for(Map.Entry entry : newValueMap.entrySet()) {
            String role = (String) entry.getKey();
            Object ele = entry.getValue();
            writer.startTAG(CELL_PRIVILEGE_ROLE_TAG);
            writer.attr(CELL_PRIVILEGE_ROLE_ATTR, role);
            // Each entry becomes one CellPrivilegeRole element with its value nested under
            // CellNewValue.
            GeneralXMLTools.writeObject(writer, ele, VALUE_TAG);
            writer.end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        // The map is copied by StableUtils.cloneHashMap, and the role set that setNewValueMap
        // builds is then replaced by a clone of this object's set.
        CellPrivilegeControl cellPC = (CellPrivilegeControl) super.clone();
        cellPC.setNewValueMap(StableUtils.cloneHashMap(this.getNewValueMap()));
        cellPC.newValuePrivilegeSet = this.newValuePrivilegeSet.clone();
        return cellPC;
    }
}
