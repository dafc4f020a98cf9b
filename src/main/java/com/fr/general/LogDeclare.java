package com.fr.general;

/**
 * Declares what the current work is (e.g. which template cell or data set), so an error logged
 * during it is prefixed with the content, recorded with the type as its level, and the info as
 * its hint.
 */
public class LogDeclare {

    /**
     * Final fields: make a new declare for each piece of work and set it with
     * FRLogManager.declare.
     */
    private final short declareType;
    private final String declareContent;
    private final String declareInfo;

    public LogDeclare(short declareType, String declareContent, String declareInfo) {
        this.declareType = declareType;
        this.declareContent = declareContent;
        this.declareInfo = declareInfo;
    }

    public short getDeclareType() {
        return declareType;
    }

    public String getDeclareContent() {
        return declareContent;
    }

    public String getDeclareInfo() {
        return declareInfo;
    }
}
