package com.fr.general.data;

import com.fr.stable.xml.XMLable;

/**
 * 数据的来源(文件, URL), 以 &lt;DataSource class=...&gt; 存入 XML.
 */
public interface DataSource extends XMLable {
}
