/*
 * Finds classes by reflection and classpath scanning. getInterfaces walks a class's superclass
 * chain. getClasses locates every classpath resource for a package path and, by URL protocol,
 * either walks the directory tree through findAndAddClassesInPackageByFile or reads the jar
 * entries. Each .class found is loaded into one ordered set. Classes that fail to load are logged
 * and skipped, so the result holds only classes that loaded.
 */
package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.log.FRLoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassUtils {
    private static final int CLASS_SUFFIX_LEN = ".class".length();

    /**
     * get interfaces by  类<code>clazz</code>的所有接口
     *
     * @param clazz 类
     * @return 接口
     */
    public static Set<Class<?>> getInterfaces(Class<?> clazz) {
        Set<Class<?>> interfaces = new HashSet<Class<?>>();

        Class<?> c = clazz;

        // Collects only the interfaces each class in the chain names directly, not the interfaces
        // those extend: for C extends B implements I, with B implements J, the result is {I, J}.
        // clazz must be a class, since the loop stops only on reaching Object; Object itself gives
        // an empty set.
        while (!Object.class.equals(c)) {
            interfaces.addAll(Arrays.asList(c.getInterfaces()));

            c = c.getSuperclass();
        }

        return interfaces;
    }

    /**
     * get classes by 扫描方式获取包<code>pkg</code>下的文件中的所有类
     *
     * @param pkg 包
     * @return 包下所有的类
     */
    public static Set<Class<?>> getClasses(String pkg) {
        // A LinkedHashSet drops duplicates and keeps the order in which classes were found.
        Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
        // Always true, so subpackages are scanned as well.
        boolean recursive = true;
        String packageName = pkg;
        String packageDirName = packageName.replace('.', '/');// 获取包的名字 并进行替换
        try {
            // Several classpath roots may hold the same package, so every matching URL is scanned;
            // URLs other than file and jar are ignored.
            Enumeration<URL> dirs = IOUtils.getResources(packageDirName, ClassUtils.class);// 定义一个枚举的集合
            // 并进行循环来处理这个目录下的things
            while (dirs.hasMoreElements()) {// 获取下一个元素
                URL url = dirs.nextElement();
                String protocol = url.getProtocol();
                if ("file".equals(protocol)) {// 得到协议的名称// 如果是以文件的形式保存在服务器上
                    scanFiles(classes, recursive, packageName, url);
                } else if ("jar".equals(protocol)) {
                    scanJars(classes, recursive, packageName,
                            packageDirName, url);
                }
            }
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return classes;

    }

    private static String scanJars(Set<Class<?>> classes, boolean recursive,
                                 String packageName, String packageDirName,
                                 URL url) {
        JarFile jar;// 如果是jar包文件 定义一个JarFile
        try {
            // 获取jar
            jar = ((JarURLConnection) url.openConnection()).getJarFile();// 从此jar包 得到一个枚举类
            // Lists every entry of the whole jar, so the prefix check below picks out the package
            // and all its subpackages.
            Enumeration<JarEntry> entries = jar.entries();//
            // 同样的进行循环迭代
            while (entries.hasMoreElements()) {// 获取jar里的一个实体 可以是目录和一些jar包里的其他文件如META-INF等文件
                JarEntry entry = entries.nextElement();
                String name = entry.getName();// 如果是以/开头的
                if (name.charAt(0) == '/') {// 获取后面的字符串
                    name = name.substring(1);
                }
                // 如果前半部分和定义的包名相同
                if (name.startsWith(packageDirName + '/')) {
                    int idx = name.lastIndexOf('/');// 最后一个"/"的位置
                    if (idx != -1) {// 获取包名 把"/"替换成"."
                        // packageName is reset to each entry's directory: with packageDirName
                        // com/fr and entry com/fr/a/B.class it becomes com.fr.a, and the class
                        // name below becomes B.
                        packageName = name.substring(0, idx).replace('/', '.');
                    }// 如果可以迭代下去 或者是一个包
                    if ((idx != -1) || recursive) {// 如果是一个.class文件 而且不是目录
                        if (name.endsWith(".class") && !entry.isDirectory()) {// 去掉后面的".class" 获取真正的类名
                            // Cuts off the package prefix with its slash and the .class suffix.
                            String className = name.substring(
                                    packageName.length() + 1, name.length()
                                    - CLASS_SUFFIX_LEN);// 添加到classes
                            // Catching Throwable also covers linkage errors from classes whose
                            // dependencies are absent, so one bad entry does not stop the scan.
                            try {

                                classes.add(GeneralUtils
                                        .classForName(packageName + '.' + className));
                            } catch (Throwable e) {
                                FRLoggerFactory.getLogger().error(e.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return packageName;
    }

    private static void scanFiles(Set<Class<?>> classes, boolean recursive,
                                String packageName, URL url) throws UnsupportedEncodingException {
        // 获取包的物理路径
        String filePath = URLDecoder.decode(url.getFile(), "UTF-8");// 以文件的方式扫描整个包下的文件 并添加到集合中
        // The URL path is decoded first, so escapes such as %20 become spaces and File can find
        // the directory.
        findAndAddClassesInPackageByFile(packageName, filePath, recursive,
                classes);
    }

    /**
     * 以文件的形式来获取包下的所有Class
     *
     * @param packageName    包名
     * @param packagePath    包路径
     * @param recursive      是否递归扫描
     * @param classes        结果Class列表
     */
    public static void findAndAddClassesInPackageByFile(String packageName,
                                                        String packagePath, final boolean recursive,
                                                        Set<Class<?>> classes) {
        // 获取此包的目录 建立一个File
        File dir = new File(packagePath);// 如果不存在或者 也不是目录就直接返回
        // A missing path or a plain file adds nothing.
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }// 如果存在 就获取包下的所有文件 包括目录
        File[] dirfiles = dir.listFiles(new FileFilter() {
            // 自定义过滤规则 如果可以循环(包含子目录) 或则是以.class结尾的文件
            public boolean accept(File file) {
                return (recursive && file.isDirectory())
                        || (file.getName().endsWith(".class"));
            }
        });// 循环所有文件
        for (File file : dirfiles) {// 如果是目录 则继续扫描
            if (file.isDirectory()) {
                // Each subdirectory extends the package name by its own name; for example, com.fr
                // plus folder a gives com.fr.a.
                findAndAddClassesInPackageByFile(packageName + "."
                        + file.getName(), file.getAbsolutePath(), recursive,
                        classes);
            } else {// 如果是java类文件 去掉后面的.class 只留下类名
                // Foo.class becomes Foo, which is joined to the package name before loading.
                String className = file.getName().substring(0,
                        file.getName().length() - CLASS_SUFFIX_LEN);
                try {
                    // 添加到集合中去
                    classes.add(GeneralUtils
                            .classForName(packageName + '.' + className));
                } catch (Throwable e) {
                    FRLoggerFactory.getLogger().error(e.getMessage());
                }
            }
        }
    }
}
