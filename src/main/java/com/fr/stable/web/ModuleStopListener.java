package com.fr.stable.web;

/**
 * Listener registered through ModuleContext.addModuleStopListener, told when modules stop.
 */
public interface ModuleStopListener {
}
