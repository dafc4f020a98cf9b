/*
 * Filters by testing one column's values against a Compare holding an operator and a right-hand
 * value. The column is chosen by the 1-based columnNumber when it is within the data's column
 * count, otherwise by name. eval tests one value, while evalTableData first narrows rows through
 * the base class's getFilterRows, then resolves the right-hand value against the calculator and
 * scans the remaining row indices, keeping those whose cell passes. Resolved values are set on a
 * cloned Compare so the stored one keeps its formula or parameter for later calls. State is saved
 * as CNUMBER, CNAME and Compare in XML and as columnname, columnNumber and compare in JSON.
 */
package com.fr.data.condition;

import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * Condition with a Compare inside.
 *    
 */
public class CommonCondition extends AbstractCondition {

	protected String columnName;
    /**
     * Null after the no-arg constructor until a setter, readXML or parseJSON provides it.
     */
    protected Compare compare;
    /**
     * 从1开始，不在列范围内时按列名查找
     */
    protected int columnNumber;

    public CommonCondition() {
        super();
    }

    /**
     * Constructor
     *
     * @param columnName 列名
     * @param compareOp  判断关系
     * @param rightValue 右值,组件属性
     */
    public CommonCondition(String columnName, int compareOp, Object rightValue) {
        this(columnName, new Compare(compareOp, rightValue));
    }

    /**
     * Constructor
     *
     * @param columnName 列名
     * @param compare    比较条件
     */
    public CommonCondition(String columnName, Compare compare) {
        this.columnName = columnName;
        this.compare = compare;
    }

    /**
     * 带序号的构造方法
     * @param columnName 列名
     * @param column 列序号
     * @param compare 比较条件
     */
    public CommonCondition(String columnName, int column, Compare compare) {
        this(columnName, compare);
        // column is 1-based; values outside 1..column count make lookups fall back to the name.
        this.columnNumber = column;
    }

    /**
     * Get Compare
     * @return Compare
     */
    public Compare getCompare() {
        return compare;
    }

    /**
     * 设置比较操作
     */
    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    /**
     * 返回索引名
     *
     * @return 索引名称
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * 设置索引名称
     */
    public void setColumnName(String cn) {
        this.columnName = cn;
    }

    /**
     * 取得列序号
     */
    public int getColumnNumber() {
        return columnNumber;
    }

    /**
     * 依据column
     */
    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    /**
     * CRProvider
     */
    public void modColumnRow(ModColumnRowProvider cCRProvider) {
        // Forwarding lets column-row shifts update references held by the compare.
        Compare c = this.getCompare();
        if (c != null) {
            c.modColumnRow(cCRProvider);
        }
    }

    /**
     * 公式转值
     */
    public void formula2Value(Calculator calculator) {
        if (compare != null) {
            // Converts formulas in the stored compare itself, not in a copy.
            this.compare.fm2Value(calculator);
        }
    }

    public void buildExecuteSequenceList(List parametersList, Calculator calculator) {
        if (compare != null) {
            GeneralUtils.dealBuidExecuteSequence(this.compare.getValue(), parametersList, calculator);
        }
    }

    /**
     * 获得左值的依赖项
     * @param cm
     * @return
     */
    @Override
    public String[] dependence(CalculatorProvider cm){
        return this.compare.dependence(cm);
    }

    /**
     * Eval.
     *
     * @param currentValue 当前值
     * @param calculator   The calculator for variables
     * @return 判断条件是否满足
     */
    public boolean eval(Object currentValue, CalculatorProvider calculator) {
        Compare compare = this.getCompare();
        // 如果是字符串,则把右边的值当做文本处理.
        Object compareValue = compare.getValue();
        // Strings and Primitives are used as literal right-hand values; anything else is passed to
        // the calculator, and a non-null result replaces it on a clone.
        if (!(compareValue instanceof String) && !(compareValue instanceof Primitive)) {
            // 如果是变量形式的字符串处理,则把变量实际化
            Object resolve =  calculator.resolveVariable(compareValue);
            if (resolve != null) {
                try {
                    // If cloning fails the error is logged and the original compare, with its
                    // unresolved value, is used.
                    compare = (Compare) compare.clone();
                    compare.setValue(resolve);
                } catch (CloneNotSupportedException e) {
                	FRLoggerFactory.getLogger().error(e.getMessage(),e);
                }
            }
        }
        // Result inputs are first converted through toResult with this condition; a null
        // conversion fails the test without consulting the compare.
        if(currentValue instanceof Result) {
        	Object value = ((Result)currentValue).toResult(this);
        	if(value ==null) {
        		return false;
        	}
        	return compare.eval(value);
        }
        return compare.eval(currentValue);
    }

    @Override
    public int[] evalTableData(DataModel tableData, int[] validRowRange, int leftFilterSize, CalculatorProvider cm) {
        // Base filtering runs first and returns the input unchanged when no plugin agent exists; a
        // null range is later treated as all rows.
        validRowRange = super.getFilterRows(tableData, leftFilterSize, validRowRange, cm);
        // 检测
        if (tableData == null) {
            return new int[0];
        }

        // 得到数据集中筛选条件对应列所在数据集中的列序号.如果找不到相应的列名则不过滤此列名对应的条件
        int columnIndex = findColumIndexInDataModel(tableData);
        // An unresolved column yields an empty array, so every row is dropped.
        if (columnIndex == -1) {
            return ArrayUtils.EMPTY_INT_ARRAY;
        }

        // 得到结果集的行总数
        int rowCount = calculateRowCount(tableData);
        // 待进行过滤的行序号集合
        int[] rowRange = initSourceIndices(validRowRange, rowCount);
        // 得到合适的行序号.
        if (getCompare() != null) {
            //右值要重新计算
            Compare rightValue = resolveRightValueOfCompare(cm);
            // The right-hand value is re-resolved against cm on every call, so parameter changes
            // take effect.
            return calculateSuitableRowIndexes(tableData, rightValue, rowRange, columnIndex, rowCount);
        }

        // Without a compare no row passes.
        return new int[0];

    }

    private void ensureColumnNameNotNull() {
        // Replacing null with an empty string changes the field itself, so later name comparisons
        // and serialization see "".
        if (this.columnName == null) {
            this.columnName = StringUtils.EMPTY;
        }
    }

    /**
     * Returns the 0-based column index, or -1 when neither number nor name matches or the data
     * throws, in which case the error is logged.
     */
    public int findColumIndexInDataModel(DataModel tableData) {
        int columnIndex = -1;
        // 得到数据集中筛选条件对应列所在数据集中的列序号.如果找不到相应的列名则不过滤此列名对应的条件
        ensureColumnNameNotNull();
        try {
            int allColumnCount = tableData.getColumnCount();
            // Example: with 3 columns, columnNumber 2 gives index 1, while 0 or 4 triggers a
            // search by name returning the first column whose name matches.
            if (columnNumber <= 0 || columnNumber >= allColumnCount + 1) {
                for (int j = 0; j < allColumnCount; j++) {
                    String currentColumnName = tableData.getColumnName(j);
                    if (ComparatorUtils.tableDataColumnNameEquals(this.columnName, currentColumnName)) {
                        columnIndex = j;
                        return columnIndex;
                    }
                }
            } else {
                columnIndex = this.columnNumber - 1;
            }
        } catch (TableDataException ex) {
        	FRLoggerFactory.getLogger().error(ex.getMessage(),ex);
        }
        return columnIndex;
    }


    /**
     * 获得数据的最大行标
     */
    private int calculateRowCount(DataModel tableData) {
        int rowCount = 0;
        try {
            // A failure is logged and the count stays 0, so every row index is later skipped as
            // out of range.
            rowCount = tableData.getRowCount();
        } catch (TableDataException ex) {
        	FRLoggerFactory.getLogger().error(ex.getMessage(),ex);
        }
        return rowCount;
    }

    /**
     * 必须的行标
     */
    private int[] initSourceIndices(int[] validRowRange, int rowCount) {
        // A null range means no earlier restriction, so all rowCount rows are candidates.
        return validRowRange == null ? IntList.range(rowCount) : validRowRange;
    }

    /**
     * 考虑左右值得情况
     */
    public Compare resolveRightValueOfCompare(CalculatorProvider cm) {
        // Formulas are evaluated, and an evaluation error leaves null so the stored compare is
        // returned unchanged; parameters are looked up by name, with an error logged and the
        // Parameter object kept; other non-literal values go through resolveVariable.
        Compare compare = this.compare;
        Object compareValue = compare.getValue();
        if (!(compareValue instanceof String) && !(compareValue instanceof Primitive)) {
            if (compareValue instanceof FormulaProvider) {
                try {
                    compareValue = ((FormulaProvider) compareValue).evalValue(cm);
                } catch (UtilEvalError e) {
                    // 什么也不用做.
                    compareValue = null;
                }
            } else if (compareValue instanceof Parameter) {
                try {
                    compareValue = cm.eval(((Parameter) compareValue).getName());
                } catch (UtilEvalError e) {
                    FRLoggerFactory.getLogger().info(e.getMessage());
                }

                // Parameter支持多选按钮组
                if (compareValue instanceof JSONArray) {
                    // A multi-select parameter arrives as a JSONArray and is copied element by
                    // element into an FArray, e.g. ["a","b"] becomes an FArray of a and b.
                    JSONArray array = (JSONArray) compareValue;
                    compareValue = new FArray();
                    int iLen = array.length();
                    for (int i = 0; i < iLen; i++) {
                        try {
                            ((FArray) compareValue).add(array.get(i));
                        } catch (JSONException e) {
                            //不会进来
                        }
                    }
                }
            } else {
                compareValue = cm.resolveVariable(compareValue);
            }
            if (compareValue != null) {
                try {
                    // Only a non-null result is placed on a clone; this method leaves this.compare
                    // itself unmodified.
                    compare = (Compare) compare.clone();
                    compare.setValue(compareValue);
                } catch (CloneNotSupportedException e) {
                	FRLoggerFactory.getLogger().error(e.getMessage(),e);
                }
            }
        }
        return compare;
    }

    /**
     * Keeps, in input order, the indices whose cell passes cpe; indices outside 0..rowCount-1 are
     * skipped, and a cell read error is logged and drops that row.
     */
    private int[] calculateSuitableRowIndexes(DataModel tableData, Compare cpe, int[] validRowRange, int columnIndex, int rowCount) {
        // 符合条件判断的行
        int[] rr = new int[validRowRange.length];
        // 本次条件筛选出的行序号集合的长度
        int len = 0;
        // 上次的obj
        Object lastObj = null;
        boolean suit = false;

        for (int index : validRowRange) {
            // 是否在真实的index中
            if (index < 0 || index >= rowCount) {
                continue;
            }
            try {
                Object o = tableData.getValueAt(index, columnIndex);
                // Only the last value is remembered: a cell equal to the previous non-null value
                // reuses its result, so values [x, x, y] cost two evaluations; null cells are
                // always evaluated.
                if (o == null || !o.equals(lastObj)) {
                    // 前后数据不同的时候才需要重新判断是否合适.
                    lastObj = o;
                    suit = cpe.eval(o);
                }

                if (suit) {
                    rr[len++] = index;
                }
            } catch (TableDataException ex) {
            	FRLoggerFactory.getLogger().error(ex.getMessage(),ex);
            }
        }
        // When every candidate passed, the working array is returned as is; otherwise it is
        // trimmed to len.
        if (len == validRowRange.length) {
            return rr;
        } else {
            int[] result = new int[len];
            System.arraycopy(rr, 0, result, 0, len);
            return result;
        }
    }

    /**
     * Equals.
     */
    public boolean equals(Object obj) {
        // Two conditions are equal when column number, column name and compare all match.
        return obj instanceof CommonCondition
                && ((CommonCondition) obj).columnNumber == this.columnNumber
                && ComparatorUtils.equals(((CommonCondition) obj).columnName, this.columnName)
                && ComparatorUtils.equals(((CommonCondition) obj).compare, this.compare);
    }

    /**
     * 描述
     */
    public String toString() {
        // A non-empty name labels the description by name; otherwise the column number is shown.
        if(StringUtils.isNotEmpty(columnName)) {
            return "(" + InterProviderFactory.getProvider().getLocText("Datasource-Column_Name") + ":" + columnName + ") " + compare;
        }
        return "(" + InterProviderFactory.getProvider().getLocText("Datasource-Column_Index") + ":" + columnNumber + ") " + compare;
    }

    /**
     * 读取Condition
     */
    public void readXML(XMLableReader reader) {
        // Handles one child tag per call; both Compare and Condition tags fill a fresh Compare, a
        // missing CNAME value becomes "", and a non-numeric CNUMBER throws NumberFormatException.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Compare".equals(tagName) || "Condition".equals(tagName)) {
                compare = new Compare(0, "");
                reader.readXMLObject(compare);
            } else if ("CNAME".equals(tagName)) {
                String elementValue = reader.getElementValue();
                this.columnName = elementValue == null ? "" : elementValue;
            } else if ("CNUMBER".equals(tagName)) {
                this.columnNumber = Integer.parseInt(reader.getElementValue());
            } else if ("SelectionColumn".equals(tagName)){
            	this.columnName = reader.getAttrAsString("name", StringUtils.EMPTY);
            }

        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only -1 suppresses CNUMBER, so the default 0 is written; CNAME is written only when
        // non-empty.
        if (this.columnNumber != -1) {
            writer.startTAG("CNUMBER").textNode(String.valueOf(this.columnNumber)).end();
        }

        if (StringUtils.isNotEmpty(this.columnName)) {
            writer.startTAG("CNAME").textNode(this.columnName == null ? StringUtils.EMPTY : this.columnName).end();
        }
        if (this.compare != null) {
            compare.writeXML(writer);
        }
    }
    
    public Object clone() throws CloneNotSupportedException {
    	// The compare is copied so the clone's resolved values or edits do not reach the original.
    	CommonCondition condition = (CommonCondition) super.clone();
    	if(this.compare != null) {
    		condition.compare = (Compare) this.compare.clone();
    	}
    	return condition;
    }
    /*
     * 生成JSONObject对象
     */
    public JSONObject createJSON() throws Exception {
    	JSONObject jo = super.createJSON();
    	if(this.columnName != null) {
    		jo.put("columnname", this.columnName);
    	}
    	// Unlike XML, JSON omits columnNumber when it is 0 and columnname when it is null.
    	if(this.columnNumber != 0) {
    		jo.put("columnNumber", this.columnNumber);
    	}
    	if(this.compare != null) {
    		jo.put("compare", this.compare.createJSON());
    	}
    	return jo;
    	
    }
    /*
     * 解析JSONObject对象
     */
    public void parseJSON(JSONObject jo) throws Exception {
    	// Only keys that are present overwrite fields; absent ones keep their current values, and
    	// a compare is built fresh when given.
    	if(jo.has("columnname") ){
    		this.columnName = jo.getString("columnname");
    	}
    	if(jo.has("columnNumber")) {
    		this.columnNumber = jo.getInt("columnNumber");
    	}
    	if(jo.has("compare")){
    		Compare comp = new Compare();
    		comp.parseJSON(jo.getJSONObject("compare"));
    		this.compare =comp;
    	}
    }
}
