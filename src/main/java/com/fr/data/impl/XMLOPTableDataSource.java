/*
 * Writes out the table data of any TableDataSource. It walks the source's name iterator and writes
 * each entry through TableDataXmlUtils under its name, all inside one map element. Only the
 * wrapped source is kept, and it is read at write time, so later changes to that source show up in
 * the output.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.TableDataSource;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.Iterator;

/**
 * 把任意数据源写成 &lt;TableDataMap&gt;, 和 AbstractTableDataSource 读写的格式一样.
 */
public class XMLOPTableDataSource {

    private TableDataSource source;

    public XMLOPTableDataSource(TableDataSource source) {
        this.source = source;
    }

    public void writeXML(XMLPrintWriter writer) {
        if (source == null) {
            return;
        }
        Iterator it = source.getTableDataNameIterator();
        // A null source, or one with no names, writes nothing at all, not even an empty map
        // element.
        if (!it.hasNext()) {
            return;
        }
        writer.startTAG(AbstractTableDataSource.XML_TAG);
        while (it.hasNext()) {
            String name = (String) it.next();
            TableData td = source.getTableData(name);
            TableDataXmlUtils.writeXMLTableData(writer, td, name);
        }
        writer.end();
    }
}
