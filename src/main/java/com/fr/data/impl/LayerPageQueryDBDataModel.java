/*
 * Serves rows from a SQL query one page at a time. hasRow_3rd_condition asks for a new query
 * before the first page or when a row falls outside the current page. hasRow_3rd_condition_action
 * then releases the old statement, rebuilds sql through createPageQuery for that row and marks
 * paging as started. The page SQL comes from the dialect's limit/offset rewrite of the original
 * query, or from a hand-written page query filled with the reserved fr_* parameters. Row indexes
 * are turned into page-local positions by subtracting startRow.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.general.data.TableDataException;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.DataQueryProcessor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分页查询的模板的数据模型
 */
public final class LayerPageQueryDBDataModel extends AbstractLayerDBDataModel {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * 下面四个为保留的参数，供使用者手动编写分页查询语句时使用
	 */
	public static final String STARTROW_IDENTIFIER = "fr_startrow";	//开始行.
	public static final String PAGESIZE_IDENTIFIER = "fr_pagesize";	//每页的条数.
	public static final String PAGE_NUMBER_IDENTIFIER = "fr_pagenumber";	//当前是第几页.
	public static final String ROW_COUNT_IDENTIFIER = "fr_rowcount"; //总的行数

	/**
	 * Absolute index of the first row of the loaded page. It stays 0 until a page query is built
	 * and is not serialized.
	 */
	private transient int startRow;	//当前页的开始行

	private int pageSize;	//pageSize

	/**
	 * Stays false until the first page query is built, which forces that first query.
	 */
	private boolean bePaged = false;

	private String pageQuery; //手动编写的分页查询.

	private String originalQuery; //这里的originalQuery是传进来的Query语句.
	private Parameter[] parameters; //传进来的参数.


	public LayerPageQueryDBDataModel(Connection connection, String originalQuery, DataQueryProcessor processor,
									 String pageQuery, Parameter[] parameters, int pageSize) {
		super(connection, originalQuery);

		this.originalQuery = originalQuery;

		this.pageSize = pageSize;

		this.pageQuery = pageQuery;

		this.parameters = parameters;

		this.setDataQueryProcessor(processor);
	}
	
	/**
	 * Maps an absolute row to its position in the current page; with startRow 40, row 45 reads
	 * position 5.
	 */
	protected int hasRow_rowIndex2Get(int rowIndex) {
		return rowIndex - startRow;
	}
	
	/**
	 * 要翻页了
	 * @return 如果返回true，则调用hasRow_3rd_condition_action
	 */
	protected boolean hasRow_3rd_condition(int rowIndex) {
		// A new query is needed before the first page is built, or once the requested row is past
		// the current page. An unpaged query (no limit/offset in the dialect) holds every row.
		return super.hasRow_3rd_condition(rowIndex) || !bePaged || (rowIndex >= pageSize && !StringUtils.equals(sql, originalQuery));
	}

	//要翻页了。
	protected void hasRow_3rd_condition_action(int rowIndex) throws TableDataException {
		// A failed release is logged and the references are dropped instead of rethrown, so the
		// new page query still runs.
		try {
			releaseConnection();
		} catch (SQLException ex) {
			connection = null;
			statement = null;
			resultSet = null;

			FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
		}

		// The return value is not checked. When the dialect cannot page, sql becomes the whole
		// original query and bePaged is still set.
		createPageQuery(rowIndex);
		setCheckRowOverState(false);
		
		bePaged = true;
	}

	/**
	 * 是否是当前页或整个结果的最后一行
	 */
	protected boolean hasRow_isLastRow(int rowIndex) {
		// With pageSize 20, row 19 ends the page. With startRow 40 and shortcutRowCount 45, row 4
		// is the final row (4 + 40 = 44).
		return rowIndex == pageSize - 1 || rowIndex + startRow == shortcutRowCount - 1;
	}

	/**
	 * Intentionally empty hook.
	 */
	protected void hasRow_after_iterate_resultset(int rowIndex) {
		;
	}

	/**
	 * 根据开始行的信息，生成sql
	 *
	 * @param startRow 开始行
	 * @return 是否生成了分页的sql
	 */
	protected boolean createPageQuery(int startRow) {
		if (StringUtils.isBlank(this.pageQuery)) {
			// Without limit/offset support the full query is used, startRow stays unchanged, and
			// false is returned.
			if (!dialect.supportsLimitOffset(originalQuery)) {
				this.sql = originalQuery;
				FRLoggerFactory.getLogger().error
						(InterProviderFactory.getProvider().getLocText("FR-LayerPageReport_PageQuery_Unsupport_Msg1") + "!");
				return false;
			}

			// For example, startRow 40 and pageSize 20 ask the dialect for rows 40 to 59 of the
			// original query.
			this.sql = dialect.getLimitString(originalQuery, startRow, pageSize);
			this.startRow = startRow;
		} else {
			//SQL/参数替换
			this.startRow = startRow;

			List paras = new ArrayList();

			if (!ArrayUtils.isEmpty(this.parameters)) {
				paras.addAll(Arrays.asList(this.parameters));
			}

			// The caller's parameters come first, then the four reserved ones, so the hand-written
			// query can reference either.
			paras.add(new Parameter(STARTROW_IDENTIFIER, new Integer(this.startRow)));	//开始的行数.
			paras.add(new Parameter(PAGESIZE_IDENTIFIER, new Integer(this.pageSize)));	//每页的条数.
			// 1-based page number: startRow 40 and pageSize 20 give 40 / 20 + 1 = 3. pageSize must
			// not be 0, or the division throws.
			paras.add(new Parameter(PAGE_NUMBER_IDENTIFIER, new Integer(this.startRow / this.pageSize + 1)));	//第几页
			paras.add(new Parameter(ROW_COUNT_IDENTIFIER, new Integer(this.shortcutRowCount)));	//总的行数.

			this.sql = ParameterHelper.analyze4Templatee(this.pageQuery, (Parameter[])paras.toArray(new Parameter[0]));
		}

		return true;
	}
}
