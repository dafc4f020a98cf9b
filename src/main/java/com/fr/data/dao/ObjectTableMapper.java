/*
 * Lets a plugin report the mapping tables its stored objects need.
 */
package com.fr.data.dao;

import com.fr.stable.fun.mark.Mutable;

/**
 * 插件接口: 插件的对象存放在哪些表中. 由ExtraClassManager收集.
 */
public interface ObjectTableMapper extends Mutable {

    ObjectMappingTable[] getObjectMappingTables();
}
