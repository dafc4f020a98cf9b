package com.fr.plugin.basic;

import java.net.URL;
import java.util.List;

/**
 * 定制对象 或者 插件要想拥有可以查找类路径的能力, 需要实现这个接口.
 *
 */
public interface ClassPathHolder {

    /**
     * 返回对象的类路径, 因为每个类加载器只会加载一侧的东西, 因此若是中间有多个类加载器, 就会有多个类路径.
     * <p/>类路径的顺序是按照 [deepChild, ..., deepParent] 排列.
     *
     * @return 类路径URL组
     */
    List<URL> getClassPaths();

}
