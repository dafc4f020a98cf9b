/*
 * Base Condition whose defaults match nothing: eval returns false, evalTableData keeps no rows,
 * dependence is empty, and the XML, JSON and column-row hooks do nothing, leaving subclasses to
 * override what they need. getFilterRows hands row filtering to a DataModelFilterProcessor from
 * the plugin agent, or IndexDataModelFilterImpl when none is registered, and returns the rows
 * unchanged when no agent exists.
 */
package com.fr.data.condition;

import com.fr.data.impl.IndexDataModelFilterImpl;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.general.data.EvalFormulaAction;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONObject;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

public abstract class AbstractCondition implements Condition {

    private boolean emptyFlag;

    @Override
    public boolean eval(Object value, CalculatorProvider calculator) {
        return false;
    }

    @Override
    public boolean eval(Object value, CalculatorProvider calculator, EvalFormulaAction evalFormulaAction) {
        // The formula action is ignored; this form simply delegates to the two-argument eval.
        return eval(value,calculator);
    }

    @Override
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool tool, ColumnRow currentColRow) {

    }


    @Override
    public int[] evalTableData(DataModel tableData, int[] validRowRange, int leftFilterSize, CalculatorProvider cm) {
        // An empty result means the default keeps no rows.
        return new int[0];
    }

    /**
     * 根据filter逻辑过滤
     * @param tableData
     * @param leftFilterSize
     * @param validRowRange
     * @param cm
     * @return
     */
    protected int[] getFilterRows(DataModel tableData, int leftFilterSize, int[] validRowRange, CalculatorProvider cm) {
        ExtraClassManagerProvider singleton = PluginModule.getAgent(PluginModule.ExtraCore);

        // Without the ExtraCore plugin agent no filtering happens and validRowRange is returned as
        // given, possibly null.
        if (singleton != null) {
            DataModelFilterProcessor filterProcessor = singleton.getSingle("DataModelFilterProcessor");
            if (filterProcessor == null) {
                filterProcessor = new IndexDataModelFilterImpl();
            }
            // The processor receives this condition along with the data and the current row range.
            return filterProcessor.getFilterRowsByIndex(this, tableData, validRowRange, cm);
        }
        //默认不实现
        return validRowRange;
    }

    @Override
    public String[] dependence(CalculatorProvider cm){
        return new String[0];
    }
    @Override
    public void modColumnRow(ModColumnRowProvider cCRProvider) {

    }

    @Override
    public void modColumnRow(MOD_COLUMN_ROW modify) {

    }

    @Override
    public void formula2Value(Calculator calculator) {

    }

    @Override
    public void buildExecuteSequenceList(List parametersList, Calculator calculator) {

    }

    @Override
    public void readXML(XMLableReader reader) {

    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

    }
    
    @Override
    public Object clone() throws CloneNotSupportedException{
    	// Object.clone copies fields shallowly, so subclasses with mutable fields must copy them,
    	// as CommonCondition does with its Compare.
    	return super.clone();
    }
    /*
     * 生成JSONObject对象
     */
    public JSONObject createJSON() throws Exception {
    	// Subclasses add their own keys to this empty object.
    	return new JSONObject();
    }
    /*
     * 解析JSONObject对象
     */
    public void parseJSON(JSONObject jo) throws Exception {
    }
}
