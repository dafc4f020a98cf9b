/*
 * Turns a list of transition names and a set of parameters into a browser script that calls
 * FR.activeBranches, and stores the names in XML. actionJS joins three pieces: an optional
 * preamble that looks up a container, the names as a JSON array, and the parameters as JSON with
 * formula values already evaluated on the server. The accessors, clone and the XML methods all
 * share one names array. XML stores that array as a single comma-joined Content text, which
 * readXML splits back after the superclass has read its own part.
 */
package com.fr.js;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.js.WidgetName;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ProcessJSImpl extends AbstractJavaScript {
	/**
	 * May be null, in which case getNamesLength reports 0; getTransitionName expects a non-null
	 * array and an index in range.
	 */
	private String[] transitionNames;

	private static final String SEPRATOR = ",";

	public void setTransitionNames(String[] transitionNames) {
		this.transitionNames = transitionNames;
	}

	public String[] getTransitionNames() {
		return transitionNames;
	}

	public int getNamesLength() {
		return transitionNames == null ? 0 : transitionNames.length;
	}

	public String getTransitionName(int index) {
		return transitionNames[index];
	}

	@Override
	protected String actionJS(Repository repository) {
		String name = generateNames();
		String variables = generateVariables();
		StringBuffer parameter_Formula_String = new StringBuffer();
		// The preamble and the comma depend on the same test, so the comma before the parameter
		// JSON appears only when at least one parameter exists; with names {"a","b"} and no
		// parameters the result is FR.activeBranches(["a","b"]);.
		parameter_Formula_String.append(generateVariables())
				.append("FR.activeBranches(").append(name)
				.append(StringUtils.isNotBlank(variables) ? SEPRATOR : "").append(generateParameters()).append(");");
		return parameter_Formula_String.toString();
	}

	private String generateVariables() {
		if (getParameters().length < 1) {
			return "";
		}
		// The script uses the form entry of this.options when present and otherwise its write
		// entry; it is emitted only when there are parameters.
		return "var container=null;if(this.options){container=this.options.form?this.options.form:this.options.write}";	}

	private String generateNames() {
		if (transitionNames == null) {
			return null;
		}
		JSONArray array = null;
		try {
			array = new JSONArray(transitionNames);
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return array.toString();
	}

	private String generateParameters() {
		List parameterList = new ArrayList();
		ParameterProvider[] parameters = getParameters();
		Calculator calculator = Calculator.createCalculator();
		// Pushing the parameter map lets formula values refer to those names during evaluation; an
		// empty map is not pushed.
		if (!paraMap.isEmpty()) {
			calculator.pushNameSpace(ParameterMapNameSpace.create(paraMap));
		}
		int len = parameters.length;
		for (int i = 0; i < len; i++) {
			Parameter parameter = new Parameter();
			parameter.setName(parameters[i].getName());
			Object value = parameters[i].getValue();
			if (value instanceof BaseFormula) {
				try {
					// If evaluation fails, the error is logged and the parameter is still added,
					// with its value left unset.
					parameter.setValue(((BaseFormula) value).evalValue(calculator));
				} catch (UtilEvalError utilEvalError) {
					FRContext.getLogger().error(utilEvalError.getMessage(), utilEvalError);
				}
			} else if (value instanceof WidgetName) {
				// A widget reference is not resolved here; it becomes a script expression that the
				// browser evaluates.
				parameter.setValue("eval(_g()." + ((WidgetName) value).toFormula() + ")");
			} else {
				parameter.setValue(value);
			}
			parameterList.add(parameter);
		}
		if (parameterList.size() < 1) {
			return "";
		}
		try {
			return Parameter.parameters2JSONString(
					(Parameter[])parameterList.toArray(new Parameter[parameterList.size()])).toString();
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return null;
	}

	private void setContent(String summary) {
		if (StringUtils.isNotBlank(summary)) {
			// Blank text leaves the current names unchanged; "a,b" becomes {"a","b"}.
			this.transitionNames = summary.split(SEPRATOR);
		}
	}

	/**
	 * Inverse of setContent: {"a","b"} becomes "a,b", while null names give null, so writeXML then
	 * omits the Content tag.
	 */
	private String getContent() {
		StringBuffer buffer;
		if (this.transitionNames != null) {
			buffer = new StringBuffer();
			int length = transitionNames.length;
			for (int i = 0; i < length; i++) {
				buffer.append(transitionNames[i]);
				if (i != length - 1) {
					buffer.append(SEPRATOR);
				}
			}
			return buffer.toString();
		}
		return null;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Content")) {
				String summary = null;
				if ((summary = reader.getElementValue()) != null) {
					this.setContent(summary);
				}
			}
		}
	}

	/**
	 * 向对象输出器中写入对象
	 *
	 * @param writer
	 *            XML输出对象
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		String summary = null;
		if (StringUtils.isNotEmpty(summary = getContent())) {
			writer.startTAG("Content").textNode(summary).end();
		}
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ProcessJSImpl) {
			ProcessJSImpl proc = (ProcessJSImpl) obj;
			if (super.equals(proc)) {
				return ComparatorUtils.equals(transitionNames, proc.transitionNames);
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * The names array is copied, so the clone and the original can change their names
	 * independently.
	 */
	public Object clone() throws CloneNotSupportedException {
		ProcessJSImpl cloned = (ProcessJSImpl) super.clone();
		if (this.transitionNames != null) {
			String[] newNames = new String[getNamesLength()];
			int len = getNamesLength();
			for (int i = 0; i < len; i++) {
				newNames[i] = this.getTransitionName(i);
			}
			cloned.transitionNames = newNames;
		}
		return cloned;
	}
}
