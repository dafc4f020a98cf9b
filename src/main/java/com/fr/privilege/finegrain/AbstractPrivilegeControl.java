/*
 * Base for fine-grained privilege controls: it tracks the roles that may not see an item and
 * stores them as XML. The roles live in a PrivilegeSet made by PrivilegeSetFactory, so how a role
 * matches depends on the registered creator. Subclasses add their own data through the readSon and
 * writeSon hooks. The read and write routines call these hooks for each role element and at the
 * end of the PrivilegeControl element.
 */
package com.fr.privilege.finegrain;

import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

public abstract class AbstractPrivilegeControl implements PrivilegeControl {
    //隐藏权限角色
    protected PrivilegeSet privilegeInvisibleSet = PrivilegeSetFactory.createPrivilegeSet();

    protected AbstractPrivilegeControl(){
    }

    public String[] getAllEditedRoles() {
        return privilegeInvisibleSet.getAllRoles();
    }

    public boolean checkInvisible(String roleName) {
        return privilegeInvisibleSet.contains(roleName);
    }

    /**
     * Returns true as soon as any one role is hidden. An empty array gives false and a null array
     * throws.
     */
    public boolean checkInvisible(String[] roles) {
        for(int i = 0; i < roles.length; i++) {
            if(checkInvisible(roles[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The calculator is not used; the role expression is matched as a literal role name.
     */
    public boolean checkInvisible(Calculator calculator, String roleExp) {
        return checkInvisible(roleExp);
    }

    public boolean checkInvisible(Calculator calculator, String[] roles) {
        return checkInvisible(roles);
    }

    public void removeInvisibleRole(String roleName) {
        privilegeInvisibleSet.remove(roleName);
    }

    public void addInvisibleRole(String roleName) {
        privilegeInvisibleSet.add(roleName);
    }

    private void setPrivilegeInvisibleSet(PrivilegeSet privilegeInvisibleSet) {
        this.privilegeInvisibleSet = privilegeInvisibleSet;
    }

    public boolean isEmpty() {
        return this.privilegeInvisibleSet.isEmpty();
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        // super.clone would leave the copy sharing this role set, so the copy gets its own set
        // from PrivilegeSet.clone.
        AbstractPrivilegeControl clonedPrivilegeControl = (AbstractPrivilegeControl)super.clone();
        clonedPrivilegeControl.setPrivilegeInvisibleSet(this.privilegeInvisibleSet.clone());
        return clonedPrivilegeControl;
    }

    public void readXML(XMLableReader reader) {
        // Two layouts are read. One is a comma-separated privilegeInvisibleSet attribute, where
        // "a,b" adds roles a and b. When that attribute is absent or empty, PrivilegeInvisibleRole
        // child elements are read instead, and any other child tag goes to readSonXMl.
        String privilegeInvisibleSet = reader.getAttrAsString("privilegeInvisibleSet", "");

        if(StringUtils.isNotEmpty(privilegeInvisibleSet)) {
            String[] roles = privilegeInvisibleSet.split(",");
            for(int i = 0; i < roles.length; i++) {
                addInvisibleRole(roles[i]);
            }
        } else {
            reader.readXMLObject(new XMLReadable() {

                public void readXML(XMLableReader reader) {
                    String tagName = reader.getTagName();
                    if(ComparatorUtils.equals("PrivilegeInvisibleRole", tagName)) {
                        String invisibleRole = reader.getAttrAsString("privilegeInvisibleRole", "");
                        addInvisibleRole(invisibleRole);
                        readSonAttr(reader);
                    } else {
                        readSonXMl(reader, tagName);
                    }
                }
            });
        }
        // Called once more with an empty tag name after the children have been read, which gives
        // subclasses a final hook.
        readSonXMl(reader, "");
    }

    public void writeXML(XMLPrintWriter writer) {
        // Always writes the child-element layout and never the comma attribute; subclass
        // attributes go inside each role element.
        writer.startTAG("PrivilegeControl");
        for(Iterator it = privilegeInvisibleSet.iterator(); it.hasNext();) {
            writer.startTAG("PrivilegeInvisibleRole");
            writer.attr("privilegeInvisibleRole", (String)it.next());
  
            writeSonAttr(writer);
            writer.end();
        }
        writeSonXMl(writer);
        writer.end();
    }

    protected void writeSonAttr(XMLPrintWriter writer) {};
    protected void readSonAttr(XMLableReader reader) {};

    protected void writeSonXMl(XMLPrintWriter writer) {};
    protected void readSonXMl(XMLableReader reader, String tagName) {};
}
