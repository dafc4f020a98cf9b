package com.fr.stable.script;

/**
 * The tool handed to analyzeCorrelative, through which an object reports the cells it is linked to.
 */
public interface ExTool {
}
