/*
 * Holds the names of the connections a role may use, and reads and writes them as DS children of
 * an Allocation tag. setDSPrivilege and clone copy the set, so a caller's set and a clone's set
 * are never shared with this one. getDSPrivilege, though, hands out the live set.
 */
package com.fr.privilege.allocation;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * What a role may use: the names of the datasource connections.
 */
public class Allocation implements XMLReadable, Serializable, Cloneable {

    private HashSet dsPrivilege = new HashSet();

    public Allocation() {
    }

    public Allocation(HashSet dsPrivilege) {
        setDSPrivilege(dsPrivilege);
    }

    public HashSet getDSPrivilege() {
        return dsPrivilege;
    }

    public void setDSPrivilege(HashSet dsPrivilege) {
        this.dsPrivilege = dsPrivilege == null ? new HashSet() : new HashSet(dsPrivilege);
    }

    public void readXML(XMLableReader reader) {
        // Called once per node. Only a DS child with a name attribute adds to the set, and a name
        // that repeats is kept once.
        if (reader.isChildNode() && "DS".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                dsPrivilege.add(name);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Allocation");
        for (Iterator it = dsPrivilege.iterator(); it.hasNext(); ) {
            // The order of the DS tags follows the HashSet and can differ between writes.
            writer.startTAG("DS").attr("name", String.valueOf(it.next())).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Allocation cloned = (Allocation) super.clone();
        cloned.dsPrivilege = new HashSet(dsPrivilege);
        return cloned;
    }
}
