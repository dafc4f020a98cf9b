/*
 * A URL data source whose address is read from and written to the url attribute of a URLAttr
 * element.
 */
package com.fr.data.core.datasource;

import com.fr.general.data.DataSource;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * URL 数据来源, 存为 &lt;URLAttr url=.../&gt;.
 */
public class URLDataSource implements DataSource {

    private String url;

    public URLDataSource() {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "URLAttr".equals(reader.getTagName())) {
            // Other child tags are ignored, and a missing attribute leaves the url null.
            this.url = reader.getAttrAsString("url", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("URLAttr");
        // A null url writes an empty URLAttr element, which reads back as null.
        if (url != null) {
            writer.attr("url", url);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
