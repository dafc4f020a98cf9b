/*
 * Provides the single manager registered with the plugin system for the ExtraCore module,
 * extending the tag-based storage with containers of its own. mountSpecific and demountSpecific
 * classify each injection through SpecificType and handle XML file managers, web services, request
 * interceptors, function definitions, locale finders and object table mappers here; anything else
 * returns false and falls back to the inherited standard handling. Getters expose these containers
 * as array snapshots or read-only sets. Request interceptors are stored per action key and per
 * layerIndex, and getActionCMD picks the highest layer.
 */
package com.fr.plugin;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.file.DefaultClusterServerProcessor;
import com.fr.locale.InterProviderFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.injectable.PluginSingleInjection;
import com.fr.plugin.injectable.SpecialLevel;
import com.fr.plugin.solution.closeable.CloseableContainedMap;
import com.fr.plugin.solution.closeable.CloseableContainedSet;
import com.fr.plugin.solution.closeable.CompatibleInjectionContainer;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.stable.fun.FunctionDefineProvider;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.fun.RequestInterceptor;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.web.RequestCMDReceiver;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all")
public class ExtraClassManager extends AbstractExtraClassManager implements ExtraClassManagerProvider{
    /**
     * The field initializer runs before the static block, so the instance exists when it is
     * registered.
     */
    private static ExtraClassManager classManager = new ExtraClassManager();

    //替换掉
    private static FunctionProcessor functionProcessor = FunctionProcessor.DEFAULT;

    static {
        PluginModule.registerAgent(PluginModule.ExtraCore, classManager);
    }

    public static ExtraClassManager getInstance() {
        return classManager;
    }

    //自增长课金
    private Set<Service> services = new CloseableContainedSet<Service>(HashSet.class);

    //课金
    private Set<XMLFileManagerProvider> xmlFileManagers = new CloseableContainedSet<XMLFileManagerProvider>(HashSet.class);

    //人为控制课金
    private Map<RequestInterceptor.ActionKey, Map<Integer, RequestInterceptor>> hackActionMap = new HashMap<RequestInterceptor.ActionKey, Map<Integer, RequestInterceptor>>();

    //自增长课金
    private CompatibleInjectionContainer<FunctionDef> functions = new CompatibleInjectionContainer<FunctionDef>();

    //自增长课金
    private Set<ObjectTableMapper> tableMappers = new CloseableContainedSet<ObjectTableMapper>(HashSet.class);

    @Override
    public Service[] getServices() {
        // Returns an array copy, so later mounts do not change an array already handed out.
        return services.toArray(new Service[services.size()]);
    }

    @Override
    public XMLFileManagerProvider[] getXmlFileManagers() {
        // An empty set yields a new zero-length array.
        return xmlFileManagers.isEmpty() ? new XMLFileManagerProvider[0] : xmlFileManagers.toArray(new XMLFileManagerProvider[xmlFileManagers.size()]);
    }

    

    /**
     * 返回函数处理器
     */
    public FunctionProcessor getFunctionProcessor() {
        return functionProcessor;
    }

    /**
     * 设置函数处理器
     */
    public void setFunctionProcessor(FunctionProcessor functionProcessor) {
        // A null argument is ignored and the current processor kept.
        if (functionProcessor != null) {
            ExtraClassManager.functionProcessor = functionProcessor;
        }
    }

    @Override
    public RequestCMDReceiver getActionCMD(String actionCommand, String command) {
        // An empty plugin ID is passed on when building the action key.
        return getActionCMD(actionCommand, command, "");
    }

    public RequestCMDReceiver getActionCMD(String actionCommand, String command, String pluginID) {
        return getActionCMD(actionCommand, command, pluginID, RequestCMDReceiver.class);
    }

    public <T extends RequestCMDReceiver> T getActionCMD(String actionCommand, String command, Class<T> clazz) {
        return getActionCMD(actionCommand, command, "", clazz);
    }

    private <T extends RequestCMDReceiver> T getActionCMD(String actionCommand, String command, String pluginID, Class<T> clazz) {
        // Blank op or cmd never matches anything.
        if (StringUtils.isBlank(actionCommand) || StringUtils.isBlank(command)) {
            return null;
        }
        RequestInterceptor.ActionKey key = RequestInterceptor.ActionKey.create(actionCommand, command, pluginID);
        Map<Integer, RequestInterceptor> map = hackActionMap.get(key);
        if (null == map || map.isEmpty()) {
            return null;
        }

        RequestInterceptor interceptor = null;
        // The map is keyed by layerIndex, so layers are distinct and the maximum is unique;
        // interceptors at layers 0 and 2 give the one at 2.
        for (Map.Entry<Integer, RequestInterceptor> entry : map.entrySet()) {
            if(interceptor == null) {
                interceptor = entry.getValue();
                continue;
            }

            if(interceptor.layerIndex() < entry.getValue().layerIndex()) {
                interceptor = entry.getValue();
            }
        }

        // If the top interceptor is not of the requested type, null is returned without trying
        // lower layers.
        if(null == interceptor || !StableUtils.objectInstanceOf(interceptor, clazz)) {
            return null;
        }

        return (T) interceptor;
    }

    /*
     * 类管理池支持同一个ActionCommand-Command为key的action互斥
     */
    private void addHackActionCMD(String actionCommand, String command, String pluginID, RequestInterceptor act) {
        if (StringUtils.isBlank(actionCommand) || StringUtils.isBlank(command)) {
            return;
        }
        RequestInterceptor.ActionKey key = RequestInterceptor.ActionKey.create(actionCommand, command, pluginID);
        Map<Integer, RequestInterceptor> map = hackActionMap.get(key);
        // An existing but empty map is also replaced with a new one.
        if (null == map || map.isEmpty()) {
            map = new CloseableContainedMap<Integer, RequestInterceptor>(HashMap.class);
            hackActionMap.put(key, map);
        }
        // Keyed by layerIndex, so a later interceptor with the same layer under the same key
        // replaces the earlier one.
        map.put(act.layerIndex(), act);
    }

    /**
     * 返回插件扩展的函数定义
     */
    public FunctionDef[] getFunctionDef() {
        // Copies the current function definitions into a new array.
        Set<FunctionDef> set = functions.getSet();
        return set.toArray(new FunctionDef[set.size()]);
    }

    private void addLocaleFinder(PluginSingleInjection pluginSingleInjection) {
        LocaleFinder mutable = (LocaleFinder) pluginSingleInjection.getObject();
        // find is called once to load the language and again for the registered locale file path.
        InterProviderFactory.getProvider().loadLanguageFromPlugin(mutable.find());
        StableFactory.registerLocaleFile(new String[]{mutable.find()});
    }

    private void removeLocal(PluginSingleInjection pluginSingleInjection) {
        LocaleFinder mutable = (LocaleFinder) pluginSingleInjection.getObject();
        // Only the locale file registration is reverted here.
        StableFactory.removeLocaleFile(new String[]{mutable.find()});
    }

    private void addFunctionDef(PluginSingleInjection pluginSingleInjection) {
        String name = pluginSingleInjection.getAttribute("name");
        String description = pluginSingleInjection.getAttribute("description");
        String className = pluginSingleInjection.getAttribute("class");

        // A blank name skips registration, yet mountSpecific still reports the injection as
        // handled, so standard handling does not run either.
        if (StringUtils.isBlank(name)) {
            return;
        }

        FunctionDef def = new FunctionDef();
        def.setName(name);
        def.setDescription(description);
        def.setClassName(className);

        // Stored under the injected object, which removeFunctionDef uses to remove it.
        functions.put(pluginSingleInjection.getObject(), def);
    }

    private void removeFunctionDef(PluginSingleInjection pluginSingleInjection) {
        Object obj = pluginSingleInjection.getObject();
        functions.remove(obj);
    }

    private void removeHackActionCMD(String actionCommand, String command, String pluginID, RequestInterceptor interceptor) {
        if (StringUtils.isBlank(actionCommand) || StringUtils.isBlank(command)) {
            return;
        }
        RequestInterceptor.ActionKey key = RequestInterceptor.ActionKey.create(actionCommand, command, pluginID);
        Map<Integer, RequestInterceptor> map = hackActionMap.get(key);
        if (null == map) {
            return;
        }
        // Removes whatever occupies this interceptor's layer under the key, which may be a
        // different interceptor with the same layer.
        map.remove(interceptor.layerIndex());
    }

    @Override
    protected boolean demountSpecific(PluginSingleInjection pluginSingleInjection) {
        // STANDARD reaches the default branch and returns false, sending the injection to the
        // inherited standard removal.
        SpecificType type = SpecificType.determineType(pluginSingleInjection);
        switch (type) {
            case XML_FILE_PROVIDER:
                xmlFileManagers.remove((XMLFileManagerProvider) pluginSingleInjection.getObject());
                break;
            case ACTION:
                // The same op, cmd and pid attributes used at mount rebuild the key the
                // interceptor was stored under.
                String actionCMD = pluginSingleInjection.getAttribute("op");
                String cmdName = pluginSingleInjection.getAttribute("cmd");
                String pluginID = pluginSingleInjection.getAttribute("pid");
                RequestInterceptor hack = (RequestInterceptor) pluginSingleInjection.getObject();
                removeHackActionCMD(actionCMD, cmdName, pluginID, hack);
                break;
            case SERVICE:
                services.remove((Service) pluginSingleInjection.getObject());
                break;
            case FUNCTION_DEF:
                removeFunctionDef(pluginSingleInjection);
                break;
            case LOCALE_FINDER:
                removeLocal(pluginSingleInjection);
                break;
            case OBJECT_TABLE_MAPPER:
                removeObjectTableMapper(pluginSingleInjection);
                break;
            default:
                return false;
        }
        return true;
    }

    private void removeObjectTableMapper(PluginSingleInjection pluginSingleInjection) {
        tableMappers.remove((ObjectTableMapper) pluginSingleInjection.getObject());
    }

    @Deprecated
    public ClusterServerProcessor getClusterServerProcessor()  {
        // Returns the highest-layer plugin implementation, or a new DefaultClusterServerProcessor
        // when none is mounted.
        return classManager.getSingle("ClusterServerProcessor", DefaultClusterServerProcessor.class);
    }

    @Override
    protected boolean mountSpecific(PluginSingleInjection pluginSingleInjection) {
        // Each handled type returns true; STANDARD returns false so AbstractExtraClassManager
        // stores the object by its marks.
        SpecificType type = SpecificType.determineType(pluginSingleInjection);
        switch (type) {
            case XML_FILE_PROVIDER:
                xmlFileManagers.add((XMLFileManagerProvider) pluginSingleInjection.getObject());
                break;
            case ACTION:
                String actionCMD = pluginSingleInjection.getAttribute("op");
                String cmdName = pluginSingleInjection.getAttribute("cmd");
                String pluginID = pluginSingleInjection.getAttribute("pid");
                RequestInterceptor hack = (RequestInterceptor) pluginSingleInjection.getObject();
                addHackActionCMD(actionCMD, cmdName, pluginID, hack);
                break;
            case SERVICE:
                services.add((Service) pluginSingleInjection.getObject());
                break;
            case FUNCTION_DEF:
                addFunctionDef(pluginSingleInjection);
                break;
            case LOCALE_FINDER:
                addLocaleFinder(pluginSingleInjection);
                break;
            case OBJECT_TABLE_MAPPER:
                addObjectTableMapper(pluginSingleInjection);
                break;
            default:
                return false;
        }
        return true;
    }

    private void addObjectTableMapper(PluginSingleInjection pluginSingleInjection) {
        tableMappers.add((ObjectTableMapper) pluginSingleInjection.getObject());
    }

    public Set<ObjectTableMapper> getExtraObjectTableMappers() {
        // Read-only view that reflects later mounts and demounts.
        return Collections.unmodifiableSet(tableMappers);
    }

    private enum SpecificType {
        XML_FILE_PROVIDER,

        SERVICE,

        ACTION,

        FUNCTION_DEF,

        LOCALE_FINDER,

        /**
         * Returned when no other rule matches; both hooks answer it with false.
         */
        STANDARD,

        OBJECT_TABLE_MAPPER;

        /**
         * Rules are checked in order and the first match wins; most need both the tag name and the
         * object's type, but FUNCTION_DEF is chosen by tag name alone.
         */
        public static SpecificType determineType(PluginSingleInjection pluginSingleInjection) {
            String tagName = pluginSingleInjection.getName();
            Object object = pluginSingleInjection.getObject();

            if("XMLFileManagerProvider".equals(tagName) && object instanceof XMLFileManagerProvider) {
                return XML_FILE_PROVIDER;
            } else if("WebService".equals(tagName) && object instanceof Service) {
                return SERVICE;
            } else if (isAction(tagName, object)) {
                return ACTION;
            } else if (FunctionDefineProvider.MARK_STRING.equals(tagName)) {
                return FUNCTION_DEF;
            } else if ("LocaleFinder".equals(tagName) && object instanceof LocaleFinder) {
                return LOCALE_FINDER;
            } else if ("ObjectTableMapper".equals(tagName) && pluginSingleInjection.getObject() instanceof ObjectTableMapper) {
                return OBJECT_TABLE_MAPPER;
            }
            return STANDARD;
        }

        private static boolean isAction(String tagName, Object object) {
            if (!(object instanceof RequestInterceptor)) {
                return false;
            }
            // Either of two tag names marks an action, provided the object is a
            // RequestInterceptor.
            return RequestInterceptor.MARK_STRING.equals(tagName) || SpecialLevel.ActionCMD.getTagName().equals(tagName);
        }
    }
}
