/*
 * A file data source whose path is read from and written to the filePath attribute of a FileAttr
 * element.
 */
package com.fr.data.core.datasource;

import com.fr.general.data.DataSource;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 文件数据来源: 文件路径(绝对路径, 或相对于工程目录), 存为 &lt;FileAttr filePath=.../&gt;.
 */
public class FileDataSource implements DataSource {

    private String filePath;

    public FileDataSource() {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "FileAttr".equals(reader.getTagName())) {
            // Other child tags are ignored, and a missing attribute leaves the path null.
            this.filePath = reader.getAttrAsString("filePath", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FileAttr");
        // A null path writes an empty FileAttr element, which reads back as null.
        if (filePath != null) {
            writer.attr("filePath", filePath);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
