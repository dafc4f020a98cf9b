/*
 * Resolves names in formula evaluation to built-in constants, saved variables and function objects
 * through one shared singleton. getVariable checks fixed keywords first, then the thread's saved
 * variables, then the saved session namespace. getMethod maps an upper-cased function name to a
 * class, using registered FunctionManager definitions, plugin definitions and function groups, or
 * the com.fr.function package as a default. Loaded classes are cached in a map that a static
 * plugin listener clears after matching plugins stop, and each call returns a new function
 * instance.
 */
package com.fr.base;

import com.fr.file.FunctionManager;
import com.fr.file.FunctionManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.injectable.SpecialLevel;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginEventType;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseItem;
import com.fr.script.Calculator;
import com.fr.stable.InterpreterError;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.FunctionDefContainer;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.script.NameSpace;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DefaultNameSpace extends AbstractNameSpace {
    /**
     * Set once by getInstance; the static plugin listener reads it to reach the cache.
     */
    private static DefaultNameSpace instance = null;
    /**
     * Maps upper-case function names to loaded classes; created lazily in getMethod and cleared
     * when a function-providing plugin stops.
     */
    private Map initedFunctionClasses;
    static {
        // Registered when the class initialises, so it is active before the first instance exists;
        // the null checks cover a stop event that arrives before any lookup.
        GeneralContext.listenPlugin(PluginEventType.AfterStop, new PluginEventListener() {
            @Override
            public void on(PluginEvent event) {
                if(instance != null && instance.initedFunctionClasses != null){
                    instance.initedFunctionClasses.clear();
                }
            }
        }, new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                // Only plugins that declare FunctionDef or FunctionDefineProvider extensions clear
                // the cache, since only they can change which class a name resolves to.
                return context.contain(PluginModule.ExtraCore, SpecialLevel.FunctionDef.getTagName())
                        || context.contain(PluginModule.ExtraCore, SpecialLevel.FunctionDefineProvider.getTagName());
            }
        });
    }
    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized NameSpace getInstance() {
        if (instance == null) {
            instance = new DefaultNameSpace();
        }

        return instance;
    }

    private DefaultNameSpace() {
    }

    @Override
    public Object getVariable(Object name, CalculatorProvider cal) {
        // Keywords match regardless of case; for example "NULL" and "Null" both give
        // Primitive.NULL. A non-string name skips straight to the thread-context lookup.
        if (name instanceof String) {
            String variable = (String) name;
            if (variable.equalsIgnoreCase("null")) {
                return Primitive.NULL;
            } else if (variable.equalsIgnoreCase("nofilter")) {
                return Primitive.NOFILTER;
            } else if (variable.equalsIgnoreCase("true")) {
                return Boolean.TRUE;
            } else if (variable.equalsIgnoreCase("false")) {
                return Boolean.FALSE;
            } else if ("FR_HOME".equalsIgnoreCase(variable)) {
                return StableUtils.getInstallHome();
            } else if ("ENV_HOME".equalsIgnoreCase(variable)) {
                return FRContext.getCurrentEnv().getPath();
            } else if ("lic_PROJECTNAME".equalsIgnoreCase(variable)) {
                return FRCoreContext.getLicenseItem(LicenseItem.ProjectName);
            }
        }

        // Any name that is not a keyword falls through to the thread's saved variables and then
        // the session namespace.
        return resloveFromThreadContext(name, cal);
    }

    private Object resloveFromThreadContext(Object name, CalculatorProvider cal) {
        Object o = null;
        if (name instanceof String) {
            String variable = name.toString();
            // A leading "$" is stripped, so "$year" and "year" look up the same key.
            if (variable.startsWith("$")) {
                name = variable.substring(1);
            }
        }
        // Thread-saved variables take priority; the session namespace is asked only when no saved
        // value is found or the saved value is null.
        Map variables = Calculator.getSavedVariables();
        if (variables != null) {
            o = variables.get(name);
        }
        if (o == null) {
            NameSpace nameSpace = (NameSpace) Calculator.getSavedSessionNameSpace();
            if (nameSpace != null) {
                o = nameSpace.getVariable(name, cal);
            }
        }
        return o;
    }

    @Override
    public Function getMethod(Object name, CalculatorProvider cal) {
        if (!(name instanceof String)) {
            // Non-string names are rejected with a localised message that also includes the name's
            // runtime class when the name is not null.
            throw new InterpreterError(InterProviderFactory.getProvider().getLocText("FR-Engine_Function_Name_Should_Not_Be") + name + (name != null ? " " + name.getClass() : ""));
        }
        // Upper-casing makes "md5" and "MD5" share one cache entry and one class lookup.
        String caseName = ((String) name).toUpperCase();
        // 按大写函数名缓存已加载的函数类
        if (null == initedFunctionClasses) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a map and losing entries.
            synchronized (this) {
                if (null == initedFunctionClasses) {
                    initedFunctionClasses = new ConcurrentHashMap();
                }
            }
        }
        Class clazz = (Class) initedFunctionClasses.get(caseName);
        if (null == clazz) {
            // A registered or plugin-provided class name takes precedence over the default
            // com.fr.function package.
            String className = getClassName(caseName);
            try {
                clazz = GeneralUtils.classForName(className);
            } catch (ClassNotFoundException e) {
                // If a custom class name fails to load, the default is tried once; for example, a
                // missing "x.MyMd5" registered for MD5 falls back to com.fr.function.MD5. The
                // retry is skipped when the name already was the default.
                if (!ComparatorUtils.equals(className, "com.fr.function." + caseName)) {
                    try {
                        clazz = GeneralUtils.classForName("com.fr.function." + caseName);
                    } catch (ClassNotFoundException e1) {
                    }
                }
            }
            // Only successful loads are cached, so an unknown name goes through getClassName again
            // on every call.
            if (null != clazz) {
                initedFunctionClasses.put(caseName, clazz);
            }
        }
        if (clazz == null) {
            return null;
        }
        //远程下发的时候屏蔽掉函数的执行
        Boolean remoteEval = ((Boolean) cal.getAttribute(RestrictScriptKey.KEY));
        if (remoteEval != null && remoteEval && ConfigManagerFactory.getProviderInstance().isRemoteEvalLimited()) {
            if (clazz.isAnnotationPresent(RestrictScript.class)) {
                // A class annotated RestrictScript is refused with an exception, not a null, so
                // the caller cannot mistake it for an unknown function.
                throw new IllegalStateException("");
            }
        }
        Object ret;
        try {
            // A new instance is created on each call, so function objects do not share state
            // across evaluations.
            ret = clazz.newInstance();
        } catch (Exception e) {
            // An instantiation failure is logged and reported as null, the same result as an
            // unknown name.
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
        return (Function) ret;
    }

    /**
     * 看是否用户注册了该函数的自定义类名.
     * 甚至可以修改同名函数, 如 MD5的函数是框内，用户可以自定义写个 MD5来覆盖MD5实现.
     */
    private String getClassName(String caseName) {
        // Sources are read in order and later matches overwrite earlier ones, so plugin
        // definitions override FunctionManager entries, and function groups override both.
        String className = null;
        FunctionManagerProvider manager = FunctionManager.getProviderInstance();
        int fcount = manager.getFunctionDefCount();
        for (int i = 0; i < fcount; i++) {
            FunctionDef def = manager.getFunctionDef(i);
            // The loop does not stop at the first match, so if several definitions share a name,
            // the last one wins.
            if (def.getName().equalsIgnoreCase(caseName)) {
                className = def.getClassName();
            }
        }


        ExtraClassManagerProvider agent = PluginModule.getAgent(PluginModule.ExtraCore);
        if (agent != null) {
            FunctionDef[] defs = agent.getFunctionDef();
            for (FunctionDef def : defs) {
                if (def.getName().equalsIgnoreCase(caseName)) {
                    className = def.getClassName();
                }
            }

            // Within one group, the first matching definition is used; a later group with a match
            // still overrides it.
            Set<Mutable> groups = agent.getArray("FunctionGroup");
            if (!groups.isEmpty()) {
                Iterator<Mutable> it = groups.iterator();
                while (it.hasNext()) {
                    FunctionDefContainer group = (FunctionDefContainer) it.next();
                    FunctionDef[] groupDefs = group.getFunctionDefs();
                    for (FunctionDef def : groupDefs) {
                        if (def.getName().equalsIgnoreCase(caseName)) {
                            className = def.getClassName();
                            break;
                        }
                    }
                }
            }

        }

        // With no registration, the name maps to the built-in package, e.g. SUM becomes
        // com.fr.function.SUM.
        if (className == null) {
            className = "com.fr.function." + caseName;
        }
        return className;
    }


    public String toString() {
        // A fixed label is returned, with no per-instance data, since there is only one instance.
        return "FUNCTION_NAMESPACE";
    }
}
