package com.fr.general.data;

import java.util.Map;

/**
 * 由多个数据模型组成的数据模型, 比如存储过程的多个结果集.
 */
public interface DataModelComponent {

    /**
     * @return 名字到组成部分数据模型的映射
     */
    Map getDataModelComponents();
}
