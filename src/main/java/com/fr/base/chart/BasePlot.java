/*
 * Describes a plot type by name and small icon path, and exposes hyperlink editor formulas keyed
 * by string.
 */
package com.fr.base.chart;

import com.fr.base.BaseFormula;

import java.util.HashMap;

public interface BasePlot {
	/**
	 * 图表名称
	 *
	 */
	String getPlotName();
	
	/**
	 * 小图标路径
	 * 
	 * */
	String getPlotSmallIconPath();
	
	/**
	 * 是否需要重命名超链编辑面板
	 * 
	 * */
	boolean isNeedRenameHyperLinkPane();
	
	/**
	 * 超链编辑对象map
	 * */
	HashMap<String, BaseFormula> getHyperLinkEditorMap();
	
}
