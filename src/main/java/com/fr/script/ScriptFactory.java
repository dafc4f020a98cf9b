/*
 * Hands out javax.script engines, preferring Nashorn and otherwise the last engine any installed
 * factory yields; callers get either one lazily built shared engine or a fresh engine per call.
 */
package com.fr.script;

import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

/**
 * 脚本解析器工厂
 */
public class ScriptFactory {
    /**
     * Volatile so the double-checked lock publishes a fully built engine to other threads; if the
     * lookup finds nothing it stays null and is retried next call.
     */
    private static volatile ScriptEngine scriptEngine = null;

    /**
     * 获得单例模式的解析器
     * @return 解析器
     */
    public static ScriptEngine newSingletonScriptEngine() {
        if (null == scriptEngine) {
            synchronized (ScriptFactory.class){
                // Re-checked under the lock so two threads that both saw null build only one
                // engine.
                if (null == scriptEngine) {
                    scriptEngine = findScriptEngine();
                }
            }
        }
        return scriptEngine;
    }
    
    /**
     * 获得新的解析器
     * @return 解析器
     */
    public static ScriptEngine newScriptEngine() {
        return findScriptEngine();
    }

    private static ScriptEngine findScriptEngine(){
    	// 优先使用nashorn，找不到时取最后一个可用的解析器
    	ScriptEngineManager scriptEngineManager = new ScriptEngineManager();
        ScriptEngine findScriptEngine=scriptEngineManager.getEngineByName("nashorn");
        if(null==findScriptEngine){
        	List<ScriptEngineFactory> engineFactories= scriptEngineManager.getEngineFactories(); 
            // No break, so each non-null engine overwrites the previous; null results if no
            // factory yields one.
            for(ScriptEngineFactory factory:engineFactories){
            	ScriptEngine se = factory.getScriptEngine();
            	if(null!=se){
            		findScriptEngine = se;
            	}
            }
        }
        return findScriptEngine;
    }
}
