/*
 * Represents a stored-procedure parameter with a schema code, a type code and a scale. When the
 * value is set as a String, sqlType converts it into an object chosen by the current type, using
 * java.sql.Types codes plus 31 for a formula and -10 for a bare Object. Values of any other kind
 * are stored as given. The type and scale must therefore be set before the value, and the
 * constructors follow that order. writeXML writes an Attributes node followed by the value, and
 * readXML handles one child node per call.
 */
package com.fr.base;

import com.fr.general.DateUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;
import java.util.Date;

public class StoreProcedureParameter extends Parameter {
	private int schema;
	private int type;
	private int scale;

	public StoreProcedureParameter() {
		this("", new Object(), 2147483645, -10);
	}
    
    
	public StoreProcedureParameter(String name, int schema, int type) {
		// The empty string goes through sqlType, so the value becomes that type's default, for
		// example 1 for Types.INTEGER.
		this(name, "", schema, type);
	}

	public StoreProcedureParameter(String name, Object value, int schema, int type) {
		super();
		this.setName(name);
		this.setSchema(schema);
		// The type is set before the value so the conversion uses it; scale is left at 0 here, so
		// a DECIMAL value is converted to an integer.
		this.setType(type);
		this.setValue(value);
	}

    /**********************************************
     * scale为小数位数，0代表呈现整数。
     * 需在设置value之前设置，以便生成对应的value对象
     ********************************************/
	public StoreProcedureParameter(String name, Object value, int schema, int type, int scale) {
		this.setScale(scale);
		this.setName(name);
		this.setSchema(schema);
		this.setType(type);
		this.setValue(value);
	}
		
	/**********************************************
	 * 参数的创建， 要生成一个合适的value对象
	 ********************************************/
	private Object sqlType(String value) {
		// Uses getType rather than the field, so if the old value is a String starting with "=",
		// the new string is turned into a formula whatever type was set.
		int type = this.getType();
		boolean empty = StringUtils.isEmpty(value);
		// 类型有多少，value就有多少个分支
		switch (type) {
		case -10:
			return new Object();
		case 31:// 公式
			return convertToFormula(value);
		case Types.DATE:// 日期时间
			return empty ? new Date() : DateUtils.string2Date(value, false);
		case Types.INTEGER:
			// A non-numeric string makes Integer.parseInt throw NumberFormatException out of
			// setValue; an empty string gives 1.
			return empty ? new Integer(1) : new Integer(Integer.parseInt(value));
		case Types.VARCHAR:
			return empty ? new String() : String.valueOf(value);
		case Types.DECIMAL://数字类型
			if(getScale() !=0){//小数位数
				return empty ? new Double(1) : new Double(Double.parseDouble(value));
			}else{//整数
				// With scale 0 the stored type becomes INTEGER, so "3.5" throws
				// NumberFormatException and getType later reports Types.INTEGER rather than
				// DECIMAL.
				this.setType(Types.INTEGER);
				return empty ? new Integer(1) : new Integer(Integer.parseInt(value));
			}
		case Types.BOOLEAN:// 布尔型
			// Boolean.valueOf is true only for "true" in any letter case, so "yes" gives false
			// while an empty string gives true.
			return empty ? Boolean.TRUE : Boolean.valueOf(value);
		default:
			// For any type code not listed, including the 0 that readXML uses when the type
			// attribute is missing, the given text is discarded and an empty string is stored.
			return new String();

		}
	}
	/**
	 * 转换为公式
	 */
	private FormulaProvider convertToFormula(Object value) {
		FormulaProvider formula = (FormulaProvider) StableFactory.createXmlObject("Formula");
		formula.setContent(GeneralUtils.objectToString(value));
		// The formula's content is the text form of the value, and the value itself is set as the
		// ready result.
		formula.setResult(value);
		return formula;
	}
	public Object getValue() {
		if (this.value == null) {
			// A null value is reported as an empty string, so toString and writeXML never receive
			// null.
			return "";
		} else {
			return this.value;
		}
	}

	public void setValue(Object value) {
		if (value instanceof String) {
			this.value = this.sqlType((String) value);
		} else {
			this.value = value;
		}

	}

	public int getSchema() {
		return this.schema;
	}

	public void setSchema(int _schema) {
		this.schema = _schema;
	}

	public int getType() {
		// 如果参数值是含有=的字符串, 就是公式类型了
		if (this.value instanceof String && ((String) this.value).startsWith("=")) {
			return 31;
		}
		return this.type;
	}

	public void setType(int _type) {
		this.type = _type;
	}
    
    /**
     * toString
     */
     public String toString(){
     	StringBuffer  strBuf =  new StringBuffer(); 
     	strBuf.append("[name:" + this.getName() + "]");
     	strBuf.append("[type:"+ this.getType() + "]");
     	strBuf.append("[schema:"+ this.getSchema() + "]");
     	strBuf.append("[value:"+ this.getValue().toString() + "]");
     	return strBuf.toString();
     }


	public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").
                 attr("name", this.getName()).
                 attr("type", this.getType()).
                 attr("schema",this.getSchema()).
        end();
    
        GeneralXMLTools.writeObject(writer, this.getValue());
    }    

    public void readXML(XMLableReader reader) {
    	
     	if(reader.isChildNode()) {
            String tagName = reader.getTagName();  
            if("Object".equals(tagName) || "O".equals(tagName)){
               // The value goes through setValue, so a string is converted with whatever type is
               // set at that moment; writeXML puts Attributes first, so the stored type is read
               // before the value.
               this.setValue(GeneralXMLTools.readObject(reader));   
            }else if("Attributes".equals(tagName)){
                String name = null;
                if((name = reader.getAttrAsString("name", null)) != null){
                    this.setName(name);
                }                
                // A missing schema or type attribute becomes 0.
                this.setSchema(reader.getAttrAsInt("schema", 0));
                this.setType(reader.getAttrAsInt("type", 0));
            }            
        }
    }


	/**
	 * 获取默认值小数位数
	 * @return 小数位数
	 */
	public int getScale() {
		return scale;
	}


	/**
	 * 设置默认值小数位数
	 * @param scale 小数位数
	 */
	public void setScale(int scale) {
		this.scale = scale;
	}
}
