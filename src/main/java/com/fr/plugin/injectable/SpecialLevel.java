package com.fr.plugin.injectable;

/**
 * Tags that are not checked against an @API annotation but against a level of their own: the
 * object must be written for at least that level.
 */
public enum SpecialLevel {
    ActionCMD("ActionCMD", 1),
    FunctionDef("FunctionDef", 1),
    /**
     * This tag is the provider's mark string, so a renamed mark moves this level with it.
     */
    FunctionDefineProvider(com.fr.stable.fun.FunctionDefineProvider.MARK_STRING, 1);

    private final String tagName;
    private final int currentLevel;

    SpecialLevel(String tagName, int currentLevel) {
        this.tagName = tagName;
        this.currentLevel = currentLevel;
    }

    public String getTagName() {
        return tagName;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    /**
     * @return the special level of the tag, null for a standard tag
     */
    public static SpecialLevel convert(String tagName) {
        // Linear search. A null tagName matches nothing and gives null, because equals is called
        // on the level's own tag.
        for (SpecialLevel level : values()) {
            if (level.tagName.equals(tagName)) {
                return level;
            }
        }
        return null;
    }
}
