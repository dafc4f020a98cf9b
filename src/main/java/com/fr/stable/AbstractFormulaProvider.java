/*
 * Holds a formula's text and its last result; the text counts as empty when blank, and clone is a
 * shallow copy, so a clone shares the result object with its source.
 */
package com.fr.stable;

/**
 * Keeps the text and the last result of a formula.
 */
public abstract class AbstractFormulaProvider implements FormulaProvider, Cloneable {

    protected String content;
    protected Object result;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isEmpty() {
        return StringUtils.isBlank(content);
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
