/*
 * Defines a lookup from model values to view values, with entry iteration, an optional Condition,
 * XML persistence and dependency reporting. EMPTY_DICT is the no-mapping dictionary: get returns
 * null and entry iteration is empty for any range. MV pairs one model value with one view value
 * and compares by both.
 */
package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.Iterator;

/**
 * 定义一个数据字典的接口。
 * 数据字典用于描述模型数据转换为视图数据时的对照关系，或者值的过滤顺序等。
 *
 */
public interface Dictionary extends XMLable, DependenceProvider {
    /**
     * Tag name for a dictionary element in XML.
     */
    public static final String XML_TAG = "Dictionary";

    /**
     * 该字典没有处理关系
     */
    public static final Dictionary EMPTY_DICT = new AbstractDict() {

		private static final long serialVersionUID = 7548882551923111630L;

		/**
         * 返回字典的键值对
         * <p/>
         * 在空字典的情况下，只显示模型数据，不显示其他数据
         *
         * @param ca calculator
         */
        public Iterator entrys(Calculator ca) {
            return Collections.EMPTY_LIST.iterator();
        }

        // The range is ignored because there are no entries to slice.
        public Iterator entrys(Calculator ca, int from, int to) {
            return this.entrys(ca);
        }


        /**
         * 空字典没有对照关系，始终返回空
         *
         * @param data 关键字
         * @param ca   calculator
         * @return 空
         */
        public Object get(Object data, Calculator ca) {
            return null;
        }

        public void analyzeCorrelative(CalculatorProvider cal, ExTool t, ColumnRow cl) {
            // do nothing
        }

        // This and writeXML override AbstractDict, so a Condition set on this shared instance is
        // neither written out nor read back.
        public void readXML(XMLableReader reader) {
            // do nothing
        }

        public void writeXML(XMLPrintWriter writer) {
            // do nothing
        }

        public Object clone() throws CloneNotSupportedException {

            return super.clone();
        }
    };

    /**
     * 根据字典的键值META值查找VIEW值，查不到VIEW值，则返回空
     *
     * @param data 关键字
     * @param ca   calculator
     * @return VIEW值
     */
    public Object get(Object data, Calculator ca);

    /**
     * 返回字典的键值对
     *
     * @param ca calculator
     */
    public Iterator entrys(Calculator ca);

    public Iterator entrys(Calculator ca, int from, int to);

    /**
     * 获取字典的处理条件
     *
     * @return 条件
     */
    public Condition getCondition();

    /**
     * 设置字典的处理条件
     *
     * @param condition 条件
     */
    public void setCondition(Condition condition);

    void reset();


    /**
     * 解析权限字典依赖
     *
     * @param cal 计算器提供者
     * @param t   extool
     * @param cl  列行
     */
    public void analyzeCorrelative(CalculatorProvider cal, ExTool t, ColumnRow cl);


    /**
     * Both fields are set once in the constructor, have no setters and may be null.
     */
    public static class MV {

        private Object model;
        private Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return this.model;
        }

        public Object getView() {
            return this.view;
        }

        /**
         * Combines both hashes with the 17 and 37 scheme, treating null as 0; with model and view
         * both null, 37 * 17 = 629, then 37 * 629 = 23273.
         */
        public int hashCode() {
            int result = 17;
            result = 37 * result + (model == null ? 0 : model.hashCode());
            result = 37 * result + (view == null ? 0 : view.hashCode());

            return result;
        }

        /**
         * Compares the same two fields that hashCode uses, each through ComparatorUtils.equals.
         */
        public boolean equals(Object obj) {
            return (obj instanceof MV) && ComparatorUtils.equals(((MV) obj).model, this.model) && ComparatorUtils.equals(((MV) obj).view, this.view);
        }
    }
}
