/*
 * Maps actual values to display values using pairs written into the template, optionally narrowed
 * by a condition on the actual value. Every lookup first filters the pairs with the condition and
 * the given Calculator. It then either returns the first pair whose actual value matches or
 * iterates over a slice of the filtered pairs. DatabaseDictionary reuses the static helpers find,
 * range and filter on its loaded pairs. Pairs are read from and written to the CustomDictAttr
 * element.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDict;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义字典: 模板里写好的实际值/显示值对. XML: &lt;CustomDictAttr&gt;&lt;Dict&gt;&lt;O&gt;实际值&lt;/O&gt;&lt;O&gt;显示值&lt;/O&gt;&lt;/Dict&gt;...
 * 有条件时只留实际值满足条件的对.
 */
public class CustomDictionary extends AbstractDict {

    private List<MV> pairs = new ArrayList<MV>();

    public CustomDictionary() {
    }

    /**
     * 实际值是否相同: 相等, 或者文本相同(数字 1 和文本 "1")
     */
    static boolean sameKey(Object a, Object b) {
        // Falls back to comparing text, so the number 1 matches the string "1"; a null never
        // matches a non-null by text.
        return ComparatorUtils.equals(a, b) || (a != null && b != null && a.toString().equals(b.toString()));
    }

    /**
     * Returns the display value of the first match, so with duplicate actual values the earlier
     * pair wins; returns null when nothing matches.
     */
    static Object find(List<MV> entries, Object data) {
        for (MV mv : entries) {
            if (sameKey(mv.getModel(), data)) {
                return mv.getView();
            }
        }
        return null;
    }

    static Iterator range(List<MV> entries, int from, int to) {
        // Clamps both ends into the list. With 5 entries, from 3 and to 10 give entries 3 to 4, a
        // negative to means up to the end, and from 4 with to 2 gives an empty slice.
        int start = Math.max(0, Math.min(from, entries.size()));
        int end = to < 0 ? entries.size() : Math.max(start, Math.min(to, entries.size()));
        return entries.subList(start, end).iterator();
    }

    /**
     * @return 实际值满足条件的对, 没有条件时为全部
     */
    static List<MV> filter(List<MV> entries, Condition condition, Calculator ca) {
        if (condition == null) {
            // Without a condition the stored list itself comes back rather than a copy.
            return entries;
        }
        List<MV> list = new ArrayList<MV>();
        for (MV mv : entries) {
            if (condition.eval(mv.getModel(), ca)) {
                list.add(mv);
            }
        }
        return list;
    }

    private List<MV> entries(Calculator ca) {
        return filter(pairs, condition, ca);
    }

    public Object get(Object data, Calculator ca) {
        return find(entries(ca), data);
    }

    public Iterator entrys(Calculator ca) {
        // Iterates over a copy, so later changes to the stored pairs do not affect the iterator.
        return new ArrayList<MV>(entries(ca)).iterator();
    }

    public Iterator entrys(Calculator ca, int from, int to) {
        return range(entries(ca), from, to);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "CustomDictAttr".equals(reader.getTagName())) {
            // A CustomDictAttr element replaces the earlier pairs rather than adding to them.
            pairs = new ArrayList<MV>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Dict".equals(reader.getTagName())) {
                        final List<Object> kv = new ArrayList<Object>();
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                                    kv.add(GeneralXMLTools.readObject(reader, true));
                                }
                            }
                        });
                        // The first O is the actual value and the second the display value. A
                        // missing one becomes null, and any beyond two are ignored.
                        pairs.add(new MV(kv.isEmpty() ? null : kv.get(0), kv.size() < 2 ? null : kv.get(1)));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("CustomDictAttr");
        for (MV mv : pairs) {
            writer.startTAG("Dict");
            GeneralXMLTools.writeObject(writer, mv.getModel());
            GeneralXMLTools.writeObject(writer, mv.getView());
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        CustomDictionary cloned = (CustomDictionary) super.clone();
        // The clone gets its own list, but the MV pairs inside it are shared with the original.
        cloned.pairs = new ArrayList<MV>(pairs);
        return cloned;
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && obj instanceof CustomDictionary && ((CustomDictionary) obj).pairs.equals(pairs);
    }

    public int hashCode() {
        // Uses only pairs, which equals also compares, so equal dictionaries hash alike.
        return pairs.hashCode();
    }
}
