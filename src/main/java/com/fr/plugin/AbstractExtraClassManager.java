/*
 * Keeps plugin-injected objects grouped by tag name: Mutable objects in a set per tag, and
 * Immutable objects in a map from plugin ID per tag. mount and demount validate an injection,
 * offer it first to the subclass hooks mountSpecific and demountSpecific, and only when the hook
 * returns false do the standard add or remove by type. Lookups read these two maps: getArray
 * returns read-only views of a tag's set, and the getSingle overloads return one Immutable chosen
 * by plugin ID, by highest layerIndex, or by iteration order, with different fallbacks when the
 * tag has nothing.
 */
package com.fr.plugin;

import com.fr.log.FRLoggerFactory;
import com.fr.plugin.injectable.PluginInjectionValidator;
import com.fr.plugin.injectable.PluginModuleAgent;
import com.fr.plugin.injectable.PluginSingleInjection;
import com.fr.plugin.solution.closeable.CloseableContainedMap;
import com.fr.plugin.solution.closeable.CloseableContainedSet;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.mark.Aftermath;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.fun.mark.Mutable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractExtraClassManager implements PluginModuleAgent {
	
	/** <tagName, Set< v >> */
	private Map<String, Set<Mutable>> mutableMap = new ConcurrentHashMap<String, Set<Mutable>>();

	/** <tagName, Map< pluginID, v >> */
	private Map<String, Map<String, Immutable>> immutableMap = new ConcurrentHashMap<String, Map<String, Immutable>>();

	/**
	 * Each plugin ID holds one Immutable per tag, so a second injection from the same plugin under
	 * the same tag replaces the first.
	 */
	private void setImmutable(PluginSingleInjection pluginSingleInjection){
		String tagName = pluginSingleInjection.getName();
		String pluginID = pluginSingleInjection.getPluginID();
		Immutable immutable = (Immutable)pluginSingleInjection.getObject();
		Map<String, Immutable> muta = immutableMap.get(tagName);
        // The first injection for a tag creates its container.
        if (null == muta) {
        	muta = new CloseableContainedMap<String, Immutable>(HashMap.class);
        	immutableMap.put(tagName, muta);

        }
        muta.put(pluginID, immutable);
	}
	 
	/**
	 * Set semantics keep an equal object once; Aftermath objects get process called after they are
	 * added.
	 */
	private void addMutable(PluginSingleInjection pluginSingleInjection){
		String tagName = pluginSingleInjection.getName();
		Mutable mutable = (Mutable)pluginSingleInjection.getObject();
		Set<Mutable> muta = mutableMap.get(tagName);
        if(null == muta){
        	muta = new CloseableContainedSet<Mutable>(HashSet.class);
        	mutableMap.put(tagName, muta);
        }
        muta.add(mutable);
        doAftermath(mutable);
	 }
	 
	 /**
	  * Removes by plugin ID only, whatever object is stored under it.
	  */
	 private void removeImmutable(PluginSingleInjection pluginSingleInjection){
		 String tagName = pluginSingleInjection.getName();
		 String pluginID = pluginSingleInjection.getPluginID();
		 Map<String, Immutable> muta = immutableMap.get(tagName);
		 if (muta == null) {
			//删除插件但不存在
			return;
		 }
		 muta.remove(pluginID);
	}
	 
	/**
	 * Aftermath undo runs whenever the tag's set exists, whether or not this object is in it, and
	 * before the removal.
	 */
	private void removeMutable(PluginSingleInjection pluginSingleInjection){
		String tagName = pluginSingleInjection.getName();
		Mutable mutable = (Mutable)pluginSingleInjection.getObject();
		Set<Mutable> muta = mutableMap.get(tagName);
        if (null == muta) {
        	//删除插件但不存在
        	return;
        }

        undoAftermath(mutable);
        muta.remove(mutable);
	}

    private void undoAftermath(Mutable mutable) {
        if (mutable instanceof Aftermath) {
            ((Aftermath) mutable).undo();
        }
    }

    private void mountStandard(PluginSingleInjection pluginSingleInjection){
		// Mutable is tested first, so an object implementing both marks is stored as Mutable;
		// objects with neither mark are ignored.
		if(pluginSingleInjection.getObject() instanceof Mutable){
			addMutable(pluginSingleInjection);
		} else if(pluginSingleInjection.getObject() instanceof Immutable){
			setImmutable(pluginSingleInjection);
		}
	}	 
	 
	private void demountStandard(PluginSingleInjection pluginSingleInjection){
		if(pluginSingleInjection.getObject() instanceof Mutable){
			removeMutable(pluginSingleInjection);
		} else if(pluginSingleInjection.getObject() instanceof Immutable){
			removeImmutable(pluginSingleInjection);
		}
	}	

	
	@Override
	public void mount(PluginSingleInjection pluginSingleInjection) {
		// Injections that fail validation are logged and dropped without touching any container.
		if(!PluginInjectionValidator.validate(pluginSingleInjection)){
			FRLoggerFactory.getLogger().error("illegal injection");
			return;
		}
		
		// The hook returns true when it has fully handled the injection, which skips the standard
		// handling.
		if(!mountSpecific(pluginSingleInjection)){
			mountStandard(pluginSingleInjection);
		}
	}


	@Override
	public void demount(PluginSingleInjection pluginSingleInjection) {
		if(!PluginInjectionValidator.validate(pluginSingleInjection)) {
			FRLoggerFactory.getLogger().error("illegal injection");
			return;
		}

		if(!demountSpecific(pluginSingleInjection)) {
			demountStandard(pluginSingleInjection);
		}
	}

    private void doAftermath(Mutable mutable) {
        if (mutable instanceof Aftermath) {
            ((Aftermath) mutable).process();
        }
    }

    /**
     * Returns the value with the strictly largest layerIndex; on a tie the one met first in
     * iteration wins, e.g. layers 1, 3, 3 give the first 3 seen; an empty map gives null.
     */
    private Immutable findMaxLayerIndex(Map<String, Immutable> mutaMap) {
		Immutable immu = null;
		for (Map.Entry<String, Immutable> entry : mutaMap.entrySet()) {
	  		if(immu == null){
	  			immu = entry.getValue();
	  		} else if (immu.layerIndex() < entry.getValue().layerIndex()) {
	  			immu = entry.getValue();
	  		}
		}
		return immu;
	}
	 
	/**
	 * 处理那些无法用添 / 删 / 改 进行处理的模块, 如：提供xml文件服务器
	 * @return true : 表示处理完毕，无需再次处理
	 *         false : 表示尝试用add / change方式进行处理.
	 */
	protected abstract boolean mountSpecific(PluginSingleInjection pluginSingleInjection);
	
	/**
	 * 处理那些无法用添 / 删 / 改 进行处理的模块, 如：提供xml文件服务器
	 * @return true : 表示处理完毕，无需再次处理
	 *         false : 表示尝试用add / change方式进行处理.
	 */
	protected abstract boolean demountSpecific(PluginSingleInjection pluginSingleInjection);
	 
	/**
	 * 根据noticeID拿到插件添加进来的所有接口.
	 * 
	 * @param noticeID
	 * @return 指定的插件接口
	 */
	public <T extends Mutable> Set<T> getArray(String noticeID) {
		Set<Mutable> muta = mutableMap.get(noticeID);
        // A missing tag yields a fresh empty set unconnected to the manager; otherwise the
        // read-only view reflects later mounts and demounts.
        if (null == muta) {
            return new HashSet<T>();
		}
		return (Set<T>) Collections.unmodifiableSet(muta);
	}
			
	/**
	 * 根据noticeID拿到插件添加进来的所有接口. 若集合大小为0, 可以默认添加接口
	 * 
	 * @param noticeID
	 * @param defaultInstance
	 * @return 指定的插件接口
	 */
	public <T extends Mutable> Set<T> getArray(String noticeID, Mutable defaultInstance) {
		Set<Mutable> muta = mutableMap.get(noticeID);
        // For a missing tag the default goes into a temporary set that is not stored.
        if (null == muta) {
        	muta = new CloseableContainedSet<Mutable>(HashSet.class);
        }
		// For a present but empty set the default is added to the stored set itself, so it stays
		// there for later calls and is visible to getArray.
		if(muta.size() == 0){
			muta.add(defaultInstance);
		}
		return (Set<T>) Collections.unmodifiableSet(muta);	
	}
	
	/**
	 * 根据tagName拿到插件添加进来的所有接口.
	 * 
	 * @param tagName
	 * @return 指定的插件接口
	 */
	public Map<String, Immutable> collectImmutableMap(String tagName) {
		// Returns the live per-tag map, or null when the tag has never had an Immutable.
		return immutableMap.get(tagName);
	}
	
	/**
	 * 单个获得实例
	 * 若存在多个, 则返回layerIndex最大的
	 * @param <T>
	 * @param noticeID
	 * @return 指定的插件接口
	 */
	public <T extends Immutable> T getSingle(String noticeID) {
		// An empty plugin ID selects by highest layerIndex.
		return getSingle(noticeID, "");
	}
	
	/**
	 * 单个获得实例
	 * 若指定了pluginID, 则返回该插件的实例; 否则若存在多个, 则返回layerIndex最大的
	 * @param <T>
	 * @param noticeID
	 * @return 指定的插件接口
	 */
	public <T extends Immutable> T getSingle(String noticeID, String pluginID) {
		Map<String, Immutable> muta = immutableMap.get(noticeID);
        if (null == muta || muta.isEmpty()) {
			return null;
		}
		// A given plugin ID with no entry returns null; there is no fallback to the highest layer.
		if (StringUtils.isNotEmpty(pluginID)) {
        	return (T) muta.get(pluginID);
        } else {
        	return (T) findMaxLayerIndex(muta);
        }
		
	}	
	
	/**
	 * 单个获得实例
	 * 
	 * 若不存在插件实现, 则创建默认类的实例
	 * @param <T>
	 * 
	 * @param noticeID
	 * @return 指定的插件接口
	 */
	public <T extends Immutable> T getSingle(String noticeID, Class<? extends T> defaultClass) {
		return getSingle(noticeID, "", defaultClass);
	}
	
	/**
	 * 单个获得实例
	 * 
	 * 若不存在插件实现, 则创建默认类的实例
	 * @param <T>
	 * 
	 * @param noticeID
	 * @return 指定的插件接口
	 */
	public <T extends Immutable> T getSingle(String noticeID, String pluginID, 
			Class<? extends T> defaultClass) {
		 Map<String, Immutable> muta = immutableMap.get(noticeID);
		 // The default class is instantiated only when the tag has nothing, making a new instance
		 // on each call; it needs an accessible no-arg constructor, and failures are logged and
		 // give null.
		 if (null == muta || muta.isEmpty()) {
	        	try {
					return defaultClass.newInstance();
				} catch (InstantiationException e) {
					FRLoggerFactory.getLogger().error(e.getMessage(), e);
				} catch (IllegalAccessException e) {
					FRLoggerFactory.getLogger().error(e.getMessage(), e);
				}
			return null;
		 }
		 if (StringUtils.isNotEmpty(pluginID)) {
			return (T) muta.get(pluginID);
		 } else {
			return (T) findMaxLayerIndex(muta);
		 }
	}
	
	/**
	 * 单个获得实例
	 * 若存在多个, 则返回遍历到的第一个; 若不存在, 则返回默认实例
	 * @param <T>
	 * 
	 * @param noticeID
	 * @return 指定的插件接口
	 */
	public <T extends Immutable> T getSingle(String noticeID, T defaultInstance) {
		Map<String, Immutable> muta = immutableMap.get(noticeID);
        if (null == muta || muta.isEmpty()) {
        	return defaultInstance;
		}

        // Returns the first entry in iteration order, not the highest layerIndex as the other
        // overloads do.
        for (Map.Entry<String, Immutable> entry : muta.entrySet()) {
            return (T) entry.getValue();
        }
        return defaultInstance;
	}

    /**
     * 单个获得实例
     * 若指定了pluginID, 则返回该插件的实例; 否则若存在多个, 则返回layerIndex最大的; 若不存在, 则返回默认实例
     * @param <T>
     *
     * @param noticeID
     * @return 指定的插件接口
     */
    public <T extends Immutable> T getSingle(String noticeID, String pluginID, T defaultInstance) {
        Map<String, Immutable> muta = immutableMap.get(noticeID);
        // The default covers only a missing or empty tag; a given plugin ID with no entry still
        // returns null.
        if (null == muta || muta.isEmpty()) {
            return defaultInstance;
        }
        if (StringUtils.isNotEmpty(pluginID)) {
        	return (T) muta.get(pluginID);
        } else {
        	return (T) this.findMaxLayerIndex(muta);
        }
    }
}
