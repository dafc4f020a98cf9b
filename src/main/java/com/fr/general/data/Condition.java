/*
 * Contract for a condition that tests a single value or filters rows of a DataModel. It also takes
 * part in formula handling: dependence lookup, shifting column and row references, turning
 * formulas into values and ordering parameters. Being XMLable, it is read and written as XML.
 */
package com.fr.general.data;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

import java.util.List;

/**
 * 条件: 判断一个值, 或者过滤数据模型的行.
 */
public interface Condition extends XMLable {

    boolean eval(Object value, CalculatorProvider calculator);

    boolean eval(Object value, CalculatorProvider calculator, EvalFormulaAction evalFormulaAction);

    void analyzeCorrelative(CalculatorProvider calculator, ExTool tool, ColumnRow currentColRow);

    /**
     * @param tableData      数据模型
     * @param validRowRange  要检查的行, null 表示全部行
     * @param leftFilterSize 还要做的过滤数
     * @param cm             计算器
     * @return 满足条件的行
     */
    int[] evalTableData(DataModel tableData, int[] validRowRange, int leftFilterSize, CalculatorProvider cm);

    String[] dependence(CalculatorProvider cm);

    void modColumnRow(ModColumnRowProvider cCRProvider);

    void modColumnRow(MOD_COLUMN_ROW modify);

    void formula2Value(Calculator calculator);

    /**
     * parametersList is the list of parameter names to evaluate first, as
     * GeneralUtils.dealBuidExecuteSequence fills it for one formula value.
     */
    void buildExecuteSequenceList(List parametersList, Calculator calculator);
}
