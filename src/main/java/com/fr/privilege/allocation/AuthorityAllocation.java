/*
 * Pairs one Authority with its Allocation. readXML builds the authority from the name attribute
 * and replaces the allocation with one read from the nested Allocation tag. writeXML gives back
 * the same shape, leaving out a missing name or allocation, so a written object reads back to the
 * same role and names.
 */
package com.fr.privilege.allocation;

import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A role and what it may use. XML:
 * {@code <AuthorityAllocation name="role"><Allocation><DS name="conn"/></Allocation></AuthorityAllocation>}
 */
public class AuthorityAllocation implements XMLReadable, Serializable, Cloneable {

    private Authority authority;

    private Allocation allocation = new Allocation();

    public AuthorityAllocation() {
    }

    public AuthorityAllocation(Authority authority, Allocation allocation) {
        this.authority = authority;
        // Stored as given, so null is possible here, which is why writeXML and clone check for it.
        this.allocation = allocation;
    }

    public Authority getAuthority() {
        return authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                authority = new Authority(name);
            }
        } else if (reader.isChildNode() && "Allocation".equals(reader.getTagName())) {
            // A fresh Allocation is filled and then swapped in, so a second read replaces the
            // names rather than merging them.
            Allocation read = new Allocation();
            reader.readXMLObject(read);
            allocation = read;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("AuthorityAllocation");
        if (authority != null && authority.getName() != null) {
            writer.attr("name", authority.getName());
        }
        if (allocation != null) {
            allocation.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The authority is shared with the clone. Only the allocation is copied deep, with a set
        // of its own.
        AuthorityAllocation cloned = (AuthorityAllocation) super.clone();
        if (allocation != null) {
            cloned.allocation = (Allocation) allocation.clone();
        }
        return cloned;
    }
}
