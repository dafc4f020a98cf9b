/*
 * Compares objects with a Comparator whose class name is stored and saved as XML. The comparator
 * is created from that name on the first compare call and reused afterwards.
 */
package com.fr.base;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Comparator;

public class ClassComparator implements FComparator, XMLable {

	private String className = "";
	/**
	 * transient, so it is recreated lazily after deserialization, and clone also starts without
	 * one.
	 */
	transient private java.util.Comparator comparator=null;

	public ClassComparator() {
		
	}
	
	public ClassComparator(String className){
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}

	public int compare(Object o1, Object o2) {
		// If loading or instantiating the class fails, the error is logged and comparator stays
		// null, so the compare call below throws NullPointerException.
		if (comparator == null) {
			try {
				comparator = (Comparator) StableUtils.classForName(className).newInstance();
			} catch (Exception e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
		return comparator.compare(o1, o2);
	}
	
    public String toString() {
    	return "ClassComparator[Class:" + getClassName() + "]";
    }
    
    public Object clone() throws CloneNotSupportedException {
    	return new ClassComparator(getClassName());
    }

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("ClassComparatorAttr")) {
				String className = reader.getAttrAsString("className", null);
				// A missing attribute keeps the current class name.
				if (className != null) {
					setClassName(className);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ClassComparatorAttr")
			.attr("className", getClassName())
			.end();
	}
}
