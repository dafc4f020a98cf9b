package com.fr.stable;

/**
 * The special values of the formula language; callers compare them by identity.
 */
public final class Primitive {

    /**
     * The value of the name "null"; counts as empty.
     */
    public static final Primitive NULL = new Primitive("");
    /**
     * The value of the name "nofilter": a filter condition with it lets every row through.
     */
    public static final Primitive NOFILTER = new Primitive("NOFILTER");
    /**
     * A calculation on values it cannot take, such as text times a number or a division by zero.
     */
    public static final Primitive ERROR_VALUE = new Primitive("#VALUE!");
    /**
     * A name or function that no name space knows.
     */
    public static final Primitive ERROR_NAME = new Primitive("#NAME?");

    private final String text;

    /**
     * Private: these four constants are the only instances, so identity comparison is enough.
     */
    private Primitive(String text) {
        this.text = text;
    }

    /**
     * Display text such as "#NAME?"; values are told apart by identity, not by this.
     */
    public String toString() {
        return text;
    }
}
