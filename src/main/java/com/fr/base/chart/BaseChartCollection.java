package com.fr.base.chart;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;
import com.fr.stable.xml.XMLable;

import java.util.List;

/**
 * This class represents interface of chart collection, including reading, saving
 * xml of chart collection and creating chart painter.
 * <p/>
 * 注意, 这是一个图表集合的接口, 只能将其看做图表集合. 而不能仅仅当单个图表来看待.
 */
public interface BaseChartCollection extends XMLable, DependenceProvider {

    /**
     * Tag name under which a chart collection is written to and read from XML.
     */
    public static final String XML_TAG = "CC";
    /**
     * Default chart size, 520 wide by 370 high.
     */
    public static final float CHART_DEFAULT_WIDTH = 520;
    public static final float CHART_DEFAULT_HEIGHT = 370;

    /**
     * 设置图表集合的ID
     *
     * @param id ID值.
     */
    void setID(String id);

    /**
     * 设置图表的Sheet号
     *
     * @param sheetIndex sheet index
     */
    void setSheetIndex(int sheetIndex);

    /**
     * 设置图表中的服务器数据集相关联的数据连接名
     *
     * @param eName 数据连接名
     */
    void setECName(String eName);

    /**
     * 新增一个图表定义
     *
     * @param chart 图表
     */
    void addChart(BaseChart chart);

    /**
     * 是否需要显示刷新按钮
     *
     * @return
     */
    boolean isNeedRefreshButton();

    /**
     * 创建仅使用表格数据的图表绘制器
     *
     * @param calculator 计算器
     * @return 图表绘制器
     */
    BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int w, int h);

    /**
     * 创建不带数据的图表绘制器
     *
     * @param calculator 计算器
     * @param chartIndex 图表索引
     * @return 图表绘制器
     */
    BaseChartPainter createChartPainterNoData(Calculator calculator, int chartIndex, int printResolation);


    /**
     * 获取图表种包含的图表的数据,不包括数据参数值.
     *
     * @param calculator 计算器
     * @return 分析函数的集合
     */
    List buidExecuteSequenceList(Calculator calculator);

    /**
     * 返回指定索引的图表名字
     *
     * @param index 图表索引
     * @return 图表名字.
     */
    public String getChartName(int index);

    /**
     * 返回选中图表
     *
     * @param index
     * @return
     */
    public BaseChart getChartWithIndex(int index);

    /**
     * 切换维度指标的Plot
     *
     * @param basePlot 切换的Plot
     */
    void switchPlot(BasePlot basePlot);

    /**
     * 处理公式
     */
    void dealFormula(Calculator c);

    /**
     * 获取图表个数
     *
     * @return
     */
    int getChartCount();

    public String getPlotType();

    /**
     * 修改公式中的行列引用
     */
    void modFormulaString(MOD_COLUMN_ROW modifer);

    /**
     * 清除所有的控件对象
     */
    void removeAllNameObject();

    /**
     * 当前图表集合是否含有高级交互
     */
    boolean anyChartAdvancedInteractionUse();

    /**
     * 修改数据集名字后，须把相关的图表重新
     * set一下，不然引用的表名是改之前的名字
     */
    void renameTableData(String oldTableDataName, String newTableDataName);

    /**
     * Scale factor for chart fonts, read back through getFontScale.
     */
    void setFontScale(double scale);

    double getFontScale();
}
