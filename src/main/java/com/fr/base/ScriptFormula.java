/*
 * Holds a formula whose text is run as JavaScript. Evaluation first renders the text as a template
 * against the calculator, falling back to the raw text if rendering fails. It then drops a leading
 * "=", wraps the body in FUN_TPL and runs it on the script engine from ScriptFactory, turning a
 * Map result into an FArray of its values. Parameter references in the content drive rewriting in
 * modColumnRow, cell lookup in getRelatedColumnRows and name collection in dependence, while
 * exStatement prints the content through a ScriptNode expression.
 */
package com.fr.base;

import com.fr.general.FArray;
import com.fr.log.FRLoggerFactory;
import com.fr.parser.ScriptNode;
import com.fr.script.ScriptFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import antlr.ANTLRException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.script.ScriptException;

public class ScriptFormula extends BaseFormula {
	public ScriptFormula() {
	}
	public ScriptFormula(String content) {
		setContent(content);
	}
	//将所有${参数名}替换为修改后的内容
	public void modColumnRow(ModColumnRowProvider provider) {
		String content = getPureContent();
		// Each match is cut as two leading and one trailing character, so "${A1}+1" yields the
		// name "A1", and the pieces become "" then "${" plus the provider's rewrite of A1 plus "}"
		// then "+1".
		Matcher matcher  = ParameterProvider.PARAMETERPATTERN.matcher(content);
		List contentList = new ArrayList();
		int previousStart = 0;
		while(matcher.find())
		{
			String group = matcher.group();
			int start = matcher.start();
			int end = matcher.end();
			String extractedGroup = group.substring(2, group.length() - 1);
			// A blank name leaves previousStart unchanged, so the match text is kept and copied
			// out with the next slice.
			if (StringUtils.isBlank(extractedGroup))
				continue;
			contentList.add(content.substring(previousStart, start));
			previousStart = end;
			String modParameter = provider.mod_fm_statement(extractedGroup);
			contentList.add("${" + modParameter + "}");
		}
		// Copies the text after the last rewritten match; if the content ends with a match,
		// nothing is added.
		if (previousStart < content.length()) contentList.add(content.substring(previousStart));
		content = StableUtils.join(contentList, "");
		setContent(content);
	}

	public Object evalTransferValue(CalculatorProvider calculator) throws UtilEvalError {
		String transferContent;
		try {
			// Any rendering failure is logged and the unrendered transfer content is evaluated
			// instead.
			transferContent = TemplateUtils.render(getTransferContent(), calculator);
		} catch (Exception e) {
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
			transferContent = getTransferContent();
		}
		return evalValue(transferContent);
	}
	public Object evalValue(CalculatorProvider calculator) throws UtilEvalError {
        String content;
		try {
            content = TemplateUtils.render(getPureContent(), calculator);
		} catch (Exception e) {
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
			content = getPureContent();
		}
		return evalValue(content);
	}

	private Object evalValue(String pureContent) {
		Object result = null;
        if (pureContent != null && pureContent.startsWith("=")) {
			pureContent = pureContent.substring(1);
		}
		try {
			// The content becomes the body of an immediately called function, so it yields a value
			// only through a return statement; otherwise the result is undefined.
			result = ScriptFactory.newSingletonScriptEngine().eval(String.format(FUN_TPL, pureContent));
			
		} catch (ScriptException e) {
			// A script error is logged and the method returns null instead of throwing.
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		// 数组就不要再弄个map了，只取values
		if (result instanceof Map) {
			result = new FArray<Object>(((Map) result).values());
		}
		return result;
	}

	public boolean equals(Object obj) {
		// A subclass instance or another formula type with the same content is not equal.
		return obj instanceof ScriptFormula && super.equals(obj);
	}

	public ColumnRow[] getRelatedColumnRows() {
		Parameter[] ps = ParameterHelper.analyze4Parameters(this.getContent(), true);
		Set<ColumnRow> crs = new HashSet<ColumnRow>();
		for (Parameter v : ps) {
			ColumnRow cr = ColumnRow.valueOf(v.getName());
			// Names that are not cell references parse to ColumnRow.ERROR and are dropped; the set
			// removes repeated cells.
			if (cr != ColumnRow.ERROR) {
				crs.add(cr);
			}
		}
		return crs.toArray(new ColumnRow[crs.size()]);
	}

	public String[] dependence(CalculatorProvider calculator) {
		Parameter[] ps = ParameterHelper.analyze4Parameters(this.getContent(), false);
		Set<String> set = new HashSet<String>();
		for (Parameter v : ps) {
			set.add(v.getName());
		}
		return set.toArray(new String[set.size()]);
	}

	public Expression parse(CalculatorProvider calculator) throws ANTLRException {
		return new Expression(new ScriptNode(getPureContent()));
	}

	/*
	 * 输出公式
	 */
	@Override
	public String exStatement(CalculatorProvider calculator, ColumnRow columnRow) {
		// The calculator's current cell must be set before parsing so the output is relative to
		// columnRow.
		calculator.setCurrentFromColumnRow(columnRow);
		try {
			Expression exp = this.parse(calculator);
			return exp.exString(calculator);

		} catch (ANTLRException e) {
			FRLoggerFactory.getLogger().error("error statement is \"" + this.getPureContent() + "\"", e);
			return null;
		}
	}
	
	public String getXmlTag() {
		return "ScriptFormula";
	}

	/**
	 * The prelude gives the script array(), which splits a comma string and returns [] for an
	 * empty or missing one, plus int() and number(), which use parseInt and parseFloat.
	 */
	private static final String FUN_TPL = "(function() {\n" +
			"    var array = function(str) {return str ? str.split(\",\") : [];},int = function(str) {return parseInt(str);},number = function(str) {return parseFloat(str);};\n" +
			"    %s\n" +
			"})();";
}
