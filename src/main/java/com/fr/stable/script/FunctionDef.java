/*
 * Holds a custom function's name, description and implementing class name as plain bean
 * properties, each null until set.
 */
package com.fr.stable.script;

/**
 * A custom formula function: its name in formulas and the class that implements it.
 */
public class FunctionDef {

    private String name;
    private String description;
    private String className;

    public FunctionDef() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Gives name(className): name F with class x.G gives "F(x.G)"; a field never set appears as
     * "null".
     */
    public String toString() {
        return name + "(" + className + ")";
    }
}
