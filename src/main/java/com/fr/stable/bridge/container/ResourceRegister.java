package com.fr.stable.bridge.container;

/**
 * Names the resource files of one category; the paths are asked for again on every refresh.
 */
public abstract class ResourceRegister {

    /**
     * Fixed at construction; only the paths are asked for again on refresh.
     */
    private final String category;

    public ResourceRegister(String category) {
        this.category = category;
    }

    public String category() {
        return category;
    }

    /**
     * @return the class path resources of this category
     */
    public abstract String[] filePaths();
}
