package com.fr.stable.plugin;

import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.web.RequestCMDReceiver;

import java.util.Map;
import java.util.Set;

/**
 * 有时候，编程人员会发布一个插件（或者组件）。这个插件是需要和主核进行交互的。
 *
 * 比如说,插件告诉主核安装了我，我有这个功能，请给我分配机会。这当中分为很多种情况：
 *
 * 1、插件想告诉主核，我提供了一个新的服务，请为我提供资源，我提供的是：
 *      1.1  我提供了多个对象的服务，我的对象都是某一个公用接口的实现，请把该接口的实现对象都给我。
 *              接口层次上来说很多个组件。
 *      1.2  我提供的是一个独立的对象。
 *      1.3  我要调用对象的某一个方法。
 * 2、插件告诉主核，请在某个阶段（事件）给我调一个方法。比如说，开启服务的时候，关闭服务的时候，报表启动的时候。
 *
 * 前者属于资源分配，后者属于触发事件，区别在你一个是给事件，一个是给资源。
 *
 * 我们希望，在丰富的插件需求的基础上，找到一个简洁，明了的通用模式去约定插件资源分配、事件触发：
 *
 * 我们将编程人员的代码实现的功能，和我们主核的主结构进行了隔离，并进行了一定的分类抽象。
 */

public interface ExtraClassManagerProvider {

    /**
     * Unlike a string literal, this value is computed when the interface is initialised, so it is
     * not inlined into callers, and reading it first loads PluginModule. Mutable extensions under
     * a tag are gathered as sets through getArray. Immutable ones are picked singly through
     * getSingle, by first match, by name attribute or by class, with an optional default in place
     * of null.
     */
    String XML_TAG = PluginModule.ExtraCore.getAgentName();

    /**
     * 获得某一类的所有的实例对象。（某一个接口的实现就作为一个类）。
     * key就是某一个类（更准确说是指xml描述文件的某一个标签）的名字
     * 什么时候用呢？就是你插件想告诉主核，我提供了对某一类的服务,而由于这一类有很多的实现的对象的服务。
     *
     * 如果没有找到请返回空数组。
     *
     * @param key 类标签，例如通常为是一个接口或父类
     * @param <T> 类型
     * @return 获取的对象集
     */
    <T extends Mutable> Set<T> getArray(String key);

    /**
     * 获得某一类的所有的实例对象。（某一个接口的实现就作为一个类）。
     * key就是某一个类（更准确说是指xml描述文件的某一个标签）的名字
     * 什么时候用呢？就是你插件想告诉主核，我提供了对某一类的服务,而由于这一类有很多的实现的对象的服务。
     * 这里比getArray多了自定义的classLoader
     *
     * 如果没有找到请返回空数组。
     *
     * @param key 类标签，例如通常为是一个接口或父类
     * @param defaultInstance 若集合大小为0, 默认添加的接口
     * @param <T> 类型
     * @return 获取的对象集
     */
    <T extends Mutable> Set<T> getArray(String key, Mutable defaultInstance);

    /**
     * 获得某一类下的所有不可变节点，以map形式返回
     * key就是某一个类（更准确说是指xml描述文件的某一个标签）的名字
     * 什么时候用呢？就是你插件想告诉主核，我提供了对某一类的服务,而由于这一类有很多的实现的对象的服务。
     *
     * 如果没有找到请返回空map。
     *
     * @param key 类标签，例如通常为是一个接口或父类
     * @return 获取的对象集
     */
    Map<String, Immutable> collectImmutableMap(String key);

    /**
     * 获取key下的第一个
     * @param key  资源key
     * @return  获取到node，没有则null
     */
    <T extends Immutable> T getSingle(String key);

    /***
     * 获取key下name属性为固定值的一个
     * @param key  资源key
     * @param name  节点名
     * @return  获取到node，没有则null
     */
    <T extends Immutable> T getSingle(String key, String name);


    <T extends Immutable> T getSingle(String key, Class<? extends T> clazz);

    <T extends Immutable> T getSingle(String key, String name, Class<? extends T> clazz);

    /**
     * 获取key下的第一个节点实例
     * @param key  资源key
     * @param defaultImpl  没有匹配则返回的对象
     * @param <T>  泛型
     * @return  第一个匹配的节点，或者默认节点
     */
    <T extends Immutable> T getSingle(String key, T defaultImpl);

    /**
     * 获取key下name属性为固定值的一个
     * @param key  资源key
     * @param name  匹配节点name属性的值
     * @param defaultImpl  默认返回的对象
     * @param <T>  泛型
     * @return  匹配到的，没有则为默认值
     */
    <T extends Immutable> T getSingle(String key, String name, T defaultImpl);

    /**
     * 获得函数定义
     * key就是函数标签的名字
     * 由于在同一个jvm里面,函数的名字不要重复。但是目前主核并不知道每个函数名字是不是重复。所以这里只能由写插件的人去保证函数的名字不重复。
     *
     * 如果没有找到请返回空数组。
     *
     * @return 函数定义数组
     */
    FunctionDef[] getFunctionDef();

    /**
     * 获得函数处理者
     * 插件提供了一个操作函数的对象，他可以根据函数名，取得函数定义，或者解析函数的参数，生成一个函数树。
     *
     * 如果没有找到请返回null。
     *
     * @return 函数处理者
     */
    FunctionProcessor getFunctionProcessor();

    /**
     * 目前我们的函数处理者是单层的，如果自定义了函数处理者,会替换掉原函数处理者
     * @param processor 自定义的函数处理者
     */
    void setFunctionProcessor(FunctionProcessor processor);

    /**
     * 获得Servive的数组
     * @return Service[]
     */
    Service[] getServices();

    /**
     * 获得插件提供的xml配置文件管理器
     * @return XMLFileManagerProvider[], 没有则为空数组
     */
    XMLFileManagerProvider[] getXmlFileManagers();

    /**
     * 获取插件中的RequestCMDReceiver
     * @param prefix 命令前缀 sys 系统服务 plugin 插件
     * @param className 类名
     * @return 命令执行器
     */
    RequestCMDReceiver getActionCMD(String prefix,String className);

    /**
     * 获取插件中的RequestCMDReceiver
     * @param prefix 命令前缀 sys 系统服务 plugin 插件
     * @param className 类名
     * @param cmd 命令
     * @return 命令执行器
     */
    RequestCMDReceiver getActionCMD(String prefix,String className,String cmd);

    /**
     * 获取插件中的RequestCMDReceiver
     * @param prefix 命令前缀 sys 系统服务 plugin 插件
     * @param classname 类名
     * @param superClass 父类
     * @param <T> 泛型
     * @return 命令执行器
     */
    <T extends RequestCMDReceiver> T getActionCMD(String prefix,String classname,Class<T> superClass);
}
