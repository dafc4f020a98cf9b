/*
 * Column references for reading data from a DataModel, either by name or by 1-based position,
 * which getColumnIndex resolves to a 0-based index. Each reference caches its result in the
 * transient realColumnIndex, where Integer.MIN_VALUE means not found. The cache is not keyed by
 * the model, so a reference keeps the answer from the first DataModel it was resolved against.
 * Static helpers build references, test for the first or last column, and read or write references
 * as XML attributes, where "ci" holds the 1-based position.
 */
package com.fr.general.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * DataModel中用来取数据的列引用器。
 *
 *
 * @see DataModel
 *
*/

public abstract class TableDataColumn implements Serializable, Cloneable {

	// 缓存的真实列下标，为了加快移动数据的速度
	// Integer为了区别text与number
	protected transient Integer realColumnIndex = null;
	
	
	/**
	 * 根据列名来构建数据列的引用器。
	 * @param columnName 列名。
	 * @return 数据列的引用器。
	 *
	*/
	public static TableDataColumn createColumn(String columnName) {
		// Names starting with '=' or shaped like '#n' are stored as given and only interpreted
		// when resolved.
		return new ColumnName(columnName);
	}
	
	/**
	 * 根据列下标来构建数据列的引用器。
	 * @param columnIndex 列下标。
	 * @return 数据列的引用器。
	 *
	*/
	public static TableDataColumn createColumn(int columnIndex) {
		// The index is 1-based, so createColumn(1) refers to model column 0.
		return new ColumnIndex(columnIndex);
	}

	/**
	 * 取真正的数据列下标。
	 * @param data 数据模型。
	 * @return 数据列下标。
	 *
	*/
	public abstract int getColumnIndex(DataModel data, CalculatorProvider cal);
	
	
    /**
     * 取列名。
     *
     *
     */
    public static String getColumnName(TableDataColumn columnName) {
        if (columnName == null) {
            return null;
        }
        if (columnName instanceof ColumnName) {
            return ((ColumnName)columnName).getName();
        }

        // A positional reference prints as '#n', e.g. '#3', which a name-based reference later
        // resolves back to position 3.
        return columnName.toString();
    }	
	
	
	/**
	 * 判断该列是不是数据集的第一列。
	 * @param columnName 列名。
	 * @param td 数据模型。
	 * @return 如果数据集是TableData, 判断该列是不是数据集的第一列则返回true; 否则返回false.
	 *
	*/
	public static boolean isFirstColumn(TableDataColumn columnName, DataModel td) {
		try {
			// A null model, zero columns or a failure reading the count all answer false.
			if ((td == null) || (td.getColumnCount() <= 0)) {
				return false;
			}
		} catch (TableDataException e) {
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
			return false;
		}		

		if (columnName instanceof ColumnIndex) {
			// Positions are 1-based, so only 1 is the first column, without consulting the model
			// further.
			return ((ColumnIndex)columnName).getIndex() == 1;
		} else if (columnName instanceof ColumnName) {
			try {
				// Compares with the name of 0-based column 0, using the same name comparison that
				// name resolution uses.
				return ComparatorUtils.tableDataColumnNameEquals(((ColumnName)columnName).getName(), td.getColumnName(0));
			} catch (TableDataException e) {
				FRLoggerFactory.getLogger().error(e.getMessage(), e);
				return false;
			}
		}
		// A null reference or any other subtype is never the first column.
		return false;
	}

	/**
	 * 判断该列是不是数据集的最后一列。
	 * @param columnName 列名。
	 * @param td 数据模型。
	 * @return 如果数据集是TableData, 判断该列是不是数据集的最后一列则返回true; 否则返回false.
	 *
	*/
	public static boolean isLastColumn(TableDataColumn columnName, DataModel td) {
		if (td == null) {
			return false;
		}

		int colsSize = 0;

		try {
			// If reading the count fails, colsSize stays 0 and the check below returns false.
			colsSize = td.getColumnCount();
		} catch (TableDataException e) {
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
		}

		if (colsSize <= 0) {
			return false;
		}

		if (columnName instanceof ColumnIndex) {
			// With 1-based positions the last column equals the count, e.g. position 5 of 5
			// columns.
			return ((ColumnIndex)columnName).getIndex() == colsSize;
		} else if (columnName instanceof ColumnName) {
			try {
				// The last 0-based column is colsSize - 1.
				return ComparatorUtils.tableDataColumnNameEquals(((ColumnName)columnName).getName(), td.getColumnName(colsSize - 1));
			} catch (TableDataException e) {
				FRLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}

		return false;
	}

	/**
	 * 克隆。
	 * @return 如果成功则克隆返回。
	 * @throws CloneNotSupportedException 如果不支持克隆操作。
	 *
	*/
	public Object clone() throws CloneNotSupportedException {
		// Field-by-field copy, so the clone starts with the same cached realColumnIndex as the
		// source.
		return super.clone();
	}

    public static TableDataColumn readXML(XMLableReader reader) {
        String columnName;
        String columnIndex;
        // Attributes are tried in the order columnName, ci, columnIndex, and the first one present
        // wins; a non-numeric index makes parseInt throw NumberFormatException.
        if ((columnName = reader.getAttrAsString("columnName", null)) != null) {
            return TableDataColumn.createColumn(columnName);
        } else if ((columnIndex = reader.getAttrAsString("ci", null)) != null) {
            return TableDataColumn.createColumn(Integer.parseInt(columnIndex));
        } else if ((columnIndex = reader.getAttrAsString("columnIndex", null)) != null) {
            // columnIndex属性从0开始计数，这里转为从1开始的索引
            return TableDataColumn.createColumn(Integer.parseInt(columnIndex) + 1);
        }

        // With none of the three attributes present the result is null, not a default column.
        return null;
    }

    public static void writeXML(XMLPrintWriter writer, TableDataColumn tdColumnName) {
        // Only ci and columnName are written, so a reference read from 0-based columnIndex is
        // written back as 1-based ci; null writes nothing.
        if (tdColumnName instanceof ColumnIndex) {
            writer.attr("ci", ((ColumnIndex)tdColumnName).index);
        } else if (tdColumnName instanceof ColumnName) {
            writer.attr("columnName", ((ColumnName)tdColumnName).name);
        }
    }



	/**
	 * Private, so only the two nested classes can extend it.
	 */
	private TableDataColumn() {}

	/**
	 * 用来引用列名的列引用器。
	 *
	*/
	private static class ColumnName extends TableDataColumn {

		private String name;

		/**
		 * 构造函数。
		 * @param name 列名。
		 *
		*/
		public ColumnName(String name) {
			this.name = name;
		}

		/**
		 * 取列名。
		 * @return 列名。
		 *
		*/
		public String getName() {
			return this.name;
		}

		/**
		 * 取真正的数据列下标。
		 * @param data 数据模型。
		 * @return 数据列下标。
		 *
		*/
		public int getColumnIndex(DataModel data, CalculatorProvider cal) {
			if (realColumnIndex == null) {
				// A leading '=' marks a formula. Its value is recomputed on every call and never
				// cached, then resolved as a position when numeric or as a name otherwise, e.g.
				// '=1+1' gives 2 and resolves like createColumn(2).
				if(name.startsWith("=")) {
					try {
						Object res = cal.evalValue(name.substring(1));
						if (res instanceof Number) {
							return createColumn(((Number) res).intValue()).getColumnIndex(data, cal);
						}
						return createColumn(GeneralUtils.objectToString(res)).getColumnIndex(data, cal);
					} catch (UtilEvalError e1) {
						// If evaluation fails, control falls through and a column literally named
						// with the '=' is searched for.
						FRLoggerFactory.getLogger().error(e1.getMessage(), e1);
					}
				}
				//当name为#1时，也表示取第一列
				realColumnIndex = new Integer(Integer.MIN_VALUE);
                // realColumnIndex was just set to the Integer.MIN_VALUE not-found marker; names
                // not of the form '#digits' are compared against every column name, and the first
                // match wins.
                if (!name.matches("^#\\d+$")){
                    int colsSize = 0;

                    try {
                        colsSize = data.getColumnCount();
                    } catch (TableDataException e) {
                        FRLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                    // A failure reading one column's name is logged and the search goes on with
                    // the next column.
                    for (int i = 0; i < colsSize; i++) {
                        try {
                            if (ComparatorUtils.tableDataColumnNameEquals(this.name, data.getColumnName(i))) {
                                realColumnIndex = new Integer(i);
                                break;
                            }
                        } catch (TableDataException e) {
                            FRLoggerFactory.getLogger().error(e.getMessage(), e);
                        }
                    }
                    // If the marker is still there, no column matched; the miss is logged and the
                    // marker stays cached, so later calls return it without searching again.
                    if (realColumnIndex.compareTo(new Integer(Integer.MIN_VALUE)) == 0) {
                        FRLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText(new String[]{"not-found", "DataColumn"}) + " " + this.name);
                    }
                } else {
                    // '#3' becomes a reference to 1-based position 3, which is 0-based index 2
                    // when the model has at least 3 columns.
                    realColumnIndex = new Integer(createColumn(Integer.parseInt(name.substring(1))).getColumnIndex(data,cal));
                }

			}

			// A miss is returned as Integer.MIN_VALUE, which callers must check before using it as
			// an index.
			return realColumnIndex;

		}

		/**
		 * Equality and hash use only the name and ignore the cached index.
		 */
		public boolean equals(Object obj) {
			return ((obj instanceof ColumnName) && (((ColumnName)obj).name.equals(name)));
		}

		public int hashCode() {
			return name.hashCode();
		}

		public String toString() {
			return name;
		}
	}


	/**
	 * 用来引用列面板号的列引用器。
	 *
	*/
	private static class ColumnIndex extends TableDataColumn {

		private int index;

		/**
		 * 构造函数。
		 * @param index 列索引号。
		 *
		*/
		public ColumnIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return this.index;
		}

		/**
		 * 取真正的数据列下标。
		 * @param data 数据模型。
		 * @return 数据列下标。
		 *
		*/
		public int getColumnIndex(DataModel data,CalculatorProvider cal) {
			if (realColumnIndex == null) {
				realColumnIndex = new Integer(Integer.MIN_VALUE);


				try {
					// Positions up to the column count map to index - 1, e.g. 3 with 5 columns
					// gives 2; larger or negative positions keep the MIN_VALUE marker.
					if (index >= 0 && index <= data.getColumnCount()) {
						realColumnIndex = new Integer(index - 1);
					}
				} catch (TableDataException e) {
					FRLoggerFactory.getLogger().error(e.getMessage(), e);
				}

			}

			return realColumnIndex;
		}

		/**
		 * Equal when positions match, regardless of what either has cached.
		 */
		public boolean equals(Object obj) {
			return ((obj instanceof ColumnIndex) && (((ColumnIndex)obj).index == index));
		}

		public int hashCode() {
			return index;
		}

		public String toString() {
			return "#" + index;
		}

	}

}
