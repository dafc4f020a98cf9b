package com.fr.general.data;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.script.CalculatorProvider;

/**
 * 插件接口: 条件过滤数据模型之前, 先缩小要检查的行.
 */
public interface DataModelFilterProcessor extends Immutable {

    /**
     * @param condition     过滤条件
     * @param dataModel     数据模型
     * @param validRowRange 要检查的行, null 表示全部行
     * @param cm            计算器
     * @return 可能满足条件的行, null 表示全部行
     */
    int[] getFilterRowsByIndex(Condition condition, DataModel dataModel, int[] validRowRange, CalculatorProvider cm);
}
