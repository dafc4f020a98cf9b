package com.fr.stable;

import com.fr.stable.bridge.StableFactory;
import com.fr.stable.collections.map.IntMap;
import com.fr.stable.collections.map.ObjectIntMap;
import com.fr.stable.resource.ResourceLoader;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/*
 * 一些工具类操作，常用的功能都在这里集中起来。
 */
public class StableUtils {

    public static final String RESOURCE_ENCODER = "UTF-8";


    /**
     * Cache from column number to letters, filled by convertIntToABC. Writes happen while holding
     * this map's own lock.
     */
    private static transient IntMap<String> TEMP_ABC_COLUMN_MAP = new IntMap<String>();

    /**
     * Cache from upper-case letters to column number, filled by convertABCToInt. -1 is the lookup
     * default for a miss, and no stored result can equal it because results are never negative.
     */
    private static transient ObjectIntMap<String> TEMP_INT_COLUMN_MAP = new ObjectIntMap<String>();

    /**
     * Letter for each base-26 digit: index 0 is 'A' and index 25 is 'Z'.
     */
    private static final char[] DIGITS = new char[]{
            'A', 'B', 'C', 'D', 'E',
            'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y',
            'Z'};

    private StableUtils() {
    }

    /**
     * 是否处于设计器中
     *
     * @return 是否处于设计器中
     */
    public static boolean checkDesignerActive(String str) {
        return CommonUtils.checkDesignerActive(str);
    }

    /**
     * 切分文件路径
     *
     * @param filename 文件路径
     * @return 路径数组
     */
    public static String[] pathSplit(String filename) {
        return CommonUtils.pathSplit(filename);
    }

    /**
     * 连接集合中的元素
     *
     * @param collection 集合
     * @param connectstr 连接的字符串
     * @return 字符串
     */
    public static String join(Collection collection, String connectstr) {
        return CommonUtils.join(collection, connectstr);
    }

    /**
     * 连接多个对象，自动调用toString转成字符串。
     *
     * @param array      要连接的对象数组
     * @param connectstr 连接的字符串
     * @return 字符串
     */
    public static String join(Object[] array, String connectstr) {
        return CommonUtils.join(array, connectstr);
    }

    /**
     * 连接多个对象，自动调用toString转成字符串。
     *
     * @param array 要连接的对象数组
     * @return 字符串
     */
    public static String join(Object[] array) {
        return CommonUtils.join(array);
    }

    /**
     * 将double转成字符串
     *
     * @param doubleValue double对象
     * @return 字符串表示
     */
    public static String doubleToString(double doubleValue) {
        return CommonUtils.doubleToString(doubleValue);
    }

    /**
     * 转换Number到String, 如果是整数， 则中间不要"."出来
     *
     * @param number 数值
     * @return 字符串
     */
    public static String convertNumberStringToString(Number number) {
        return CommonUtils.convertNumberStringToString(number);
    }

    public static String checkInfinity(Object doubleValue) {
        return CommonUtils.checkInfinity(doubleValue);
    }

    public static String checkInfinity(double doubleValue) {
        return CommonUtils.checkInfinity(doubleValue);
    }


    public static String checkDoubleInfinity(double doubleValue) {
        return CommonUtils.checkDoubleInfinity(doubleValue);
    }

    public static String convertNumberStringToString(double doubleValue) {
        return CommonUtils.convertNumberStringToString(doubleValue);
    }

    /**
     * 转换Number到String, 如果是整数， 则中间不要"."出来
     *
     * @param number  数值
     * @param checked 是否能接受数值对象为INF的情况
     * @return 字符串
     */
    public static String convertNumberStringToString(Number number, boolean checked) {
        return CommonUtils.convertNumberStringToString(number, checked);
    }

    /**
     * @param c 字符
     * @return 是否为数字字符
     */
    public static boolean isNum(char c) {
        return CommonUtils.isNum(c);
    }

    public static int[] intersectSortedIntArray(int[] array1, int[] array2) {
        return CommonUtils.intersectSortedIntArray(array1, array2);
    }

    /**
     * @param intStr 字符串
     * @return 只是判断是否可以转换成数字而已
     */
    public static boolean isNumber(String intStr) {
        return CommonUtils.isNumber(intStr);
    }

    public static Number string2Number(String str) {
        return CommonUtils.string2Number(str);
    }

    /**
     * 将字符串根据Integer或者Double的最大范围转换成响应类型
     */
    public static Number string2IntegerOrDouble(String str) {
        return CommonUtils.string2IntegerOrDouble(str);
    }

    /**
     * 批量替换字符串str中的内容
     *
     * @param str          字符串
     * @param strArray     被替换的字符串数组
     * @param replaceArray 替换成的字符串数组
     */
    public static String replaceAllString(String str, String[] strArray, String[] replaceArray) {
        return CommonUtils.replaceAllString(str, strArray, replaceArray);
    }

    public static String replaceAllString(String str, String searchStr, String replaceStr) {
        return CommonUtils.replaceAllString(str, searchStr, replaceStr);
    }

    /**
     * 将java颜色转成css的"#"形式颜色
     *
     * @param color 颜色
     * @return #字符串
     */
    public static String javaColorToCSSColor(Color color) {
        return CommonUtils.javaColorToCSSColor(color);
    }

    /**
     * javaColor to JSColorWithAlpha
     *
     * @param c 颜色
     * @return "#6E696D99"形式
     */
    public static String javaColor2JSColorWithAlpha(Color c) {
        return CommonUtils.javaColor2JSColorWithAlpha(c);
    }

    /**
     * 转换java颜色为字符串
     *
     * @param col 颜色
     * @return 字符串
     */
    public static String javaColor2String(Color col) {
        return CommonUtils.javaColor2String(col);
    }

    /**
     * 重排图像
     *
     * @param image         图像
     * @param width         图像的宽度
     * @param height        图像的高度
     * @param defaultLayout 默认的排列方式
     * @return 重新设定之后的排列方式（Image与图片的排列方式要一致）
     */
    public static int changeImageLayout4Draw(Image image, int width, int height,
                                             int defaultLayout) {
        return CommonUtils.changeImageLayout4Draw(image, width, height, defaultLayout);
    }


    /**
     * 读取特殊编码的字符串
     *
     * @param str 字符串
     * @return 读取后的字符串
     */
    public static String readSpecailString(String str) throws Exception {
        return CommonUtils.readSpecialString(str);
    }

    /**
     * 将字符串写成特殊编码的字符串
     *
     * @param str 字符串
     * @return 编码后的字符串
     */
    public static String writeSpecialString(String str) {
        return CommonUtils.writeSpecialString(str);
    }

    /**
     * 判断接收者cls类和其父类中是否有名为name的方法
     *
     * @param cls        cls 类
     * @param name       方法名
     * @param paramTypes 方法的参数类型数组
     * @return cls具有name方法时返回Method本身,否则返回null
     */
    public static Method getDeclaredMethod(Class cls, String name,
                                           Class[] paramTypes) {
        return CommonUtils.getDeclaredMethod(cls, name, paramTypes);
    }

    /**
     * 把字符串数组拼接成路径
     *
     * @param p 字符串数组,数组元素不为null
     * @return 路径
     */
    public static String pathJoin(String... p) {
        return CommonUtils.pathJoin(p);
    }

    /**
     * 按字符串分隔字符串str
     *
     * @param str   目标字符串
     * @param regex 分隔字符串
     * @return 分隔后的字符串数组
     */
    public static String[] splitString(String str, String regex) {
        return CommonUtils.splitString(str, regex);
    }

    /**
     * 按字符分隔字符串
     *
     * @param str     目标字符串
     * @param regchar 分隔字符
     * @return 分隔后的字符串数组。
     */
    public static String[] splitString(String str, char regchar) {
        return CommonUtils.splitString(str, regchar);
    }

    /**
     * 把ABC转成列号
     *
     * @param columnStr ABC字符串
     * @return 列号
     */
    public static int convertABCToInt(String columnStr) {
        // Converts letters to a 1-based column in bijective base 26, e.g. "AB" gives 1 * 26 + 2 =
        // 28. A miss (-1) is checked again under the lock so two threads don't both compute and
        // store the same entry.
        int result = TEMP_INT_COLUMN_MAP.get(columnStr, -1);
        if (result == -1) {
            // 缓存未命中时加锁再检查一次
            synchronized (TEMP_INT_COLUMN_MAP) {
                result = TEMP_INT_COLUMN_MAP.get(columnStr, -1);
                if (result == -1) {
                    int sum = 0;
                    Character ca = new Character('A');
                    // Case is ignored, and the entry is stored under the upper-case form.
                    String s = columnStr.toUpperCase();
                    int len = s.length();

                    for (int i = 0; i < len; i++) {
                        // Character.getNumericValue gives 10 for 'A' through 35 for 'Z', so
                        // subtracting the value of 'A' and adding 1 yields 1..26.
                        sum = sum * 26 + (Character.getNumericValue(s.charAt(i)) - Character.getNumericValue(ca.charValue())) + 1;
                        // Stops before a later multiply by 26 could overflow. Any result above
                        // about Integer.MAX_VALUE / 26 (roughly 82 million) comes back as 0, and
                        // so does an empty string.
                        if (sum > (Integer.MAX_VALUE - 1 - Character.getNumericValue(s.charAt(i)) + Character.getNumericValue(ca.charValue())) / 26) {
                            sum = 0;
                            break;
                        }
                    }

                    result = sum;
                    TEMP_INT_COLUMN_MAP.put(s, result);
                }
            }
        }
        return result;
    }

    /**
     * 把列号转成ABC
     *
     * @param column 列号
     * @return ABC
     */
    public static String convertIntToABC(int column) {
        // Inverse of convertABCToInt, cached the same way with a second check under the lock.
        // Column 0 gives an empty string. A negative column makes mod negative, and the DIGITS
        // index then throws.
        String ret = TEMP_ABC_COLUMN_MAP.get(column);
        if (ret == null) {
            // 缓存未命中时加锁再检查一次
            synchronized (TEMP_ABC_COLUMN_MAP) {
                ret = TEMP_ABC_COLUMN_MAP.get(column);
                if (ret == null) {
                    int col = column;
                    StringBuffer buffer = new StringBuffer();
                    if (col == 0) {
                        ret = "";
                    } else {
                        do {
                            // A remainder of 0 stands for 'Z' (26), not a zero digit. So 26 gives
                            // "Z", and 28 gives "AB" (28 % 26 = 2 -> 'B', then (28 - 2) / 26 = 1
                            // -> 'A').
                            int mod = col % 26;
                            if (mod == 0) {
                                mod = 26;
                            }
                            buffer.insert(0, DIGITS[mod - 1]);
                            col = (col - mod) / 26;
                        } while (col != 0);
                        ret = buffer.toString();
                    }

                    TEMP_ABC_COLUMN_MAP.put(column, ret);
                }
            }
        }

        return ret;
    }


    /**
     * 主要是为了替换掉<script>、iframe等标签
     *
     * @param str 字符串
     * @return 替换后的字符串
     */
    public static String replaceScript4Xss(String str) {
        return CommonUtils.replaceScript4Xss(str);
    }

    /**
     * 是否设置了 debug=true
     *
     * @return 是否调试模式
     */
    public static boolean isDebug() {
        DebugAssistant da = StableFactory.getMarkedObject(DebugAssistant.class.getName(), DebugAssistant.class);

        // && binds tighter than ||. Debug is on when a registered DebugAssistant asks for it, or
        // when CommonUtils reports debug by itself.
        return da != null && da.requireDebug() ||
                CommonUtils.isDebug();
    }

    /**
     * 获取设计器安装目录
     *
     * @return 安装目录
     */
    public static String getInstallHome() {
        // The working directory counts as the designer folder if any entry name in it contains
        // "designer.exe" or "designer.app", and then its parent is returned. In every other case
        // the result is ".".
        String currentPath = System.getProperty("user.dir");
        if (currentPath == null) {
            return ".";
        }
        File file = new File(currentPath);
        if (file.exists() && file.isDirectory()) {
            final String[] paths = file.list();
            for (String path : paths) {
                if (path.contains("designer.exe") || path.contains("designer.app")) {
                    return file.getParent();
                }
            }

        }

        return ".";
    }

    /**
     * 安全获取一个Class的单例
     *
     * @param cls 类
     * @return 单例对象
     */
    public static <T> T getInstance(Class<? extends T> cls) {
        return CommonUtils.getInstance(cls);
    }

    /**
     * 清除单例引用,使下一次获取Class的单例对象时自动重新new一个新的对象
     *
     * @param cls 类
     */
    public static void clearInstance(Class cls) {
        CommonUtils.clearInstance(cls);
    }

    /**
     * 安全构造一个Class的实例
     *
     * @param cls  类
     * @param args 参数列表
     * @return 类的实例
     */
    public static <T> T construct(Class<? extends T> cls, Object... args) {
        return CommonUtils.construct(cls, args);
    }

    /**
     * 删除文件
     *
     * @param file 文件
     * @return 是否删除成功
     */
    public static boolean deleteFile(File file) {
        return CommonUtils.deleteFile(file);
    }

    /**
     * 创建文件夹
     *
     * @param folder 文件夹路径
     * @return 是否成功
     */
    public static boolean mkdirs(File folder) {
        return CommonUtils.mkdirs(folder);
    }

    /**
     * 确保文件存在
     *
     * @param file 文件
     * @return 是否成功
     */
    public static boolean makesureFileExist(File file) throws IOException {
        return CommonUtils.makeSureFileExist(file);
    }

    public static File createDistinctFile(String name, String ext) throws IOException {
        return CommonUtils.createDistinctFile(name, ext);
    }

    /**
     * 获取没有后缀的文件名
     *
     * @param file 输出文件
     * @return 输出文件名
     */
    public static String getFileNameWithOutPostfix(String file) throws IOException {
        return CommonUtils.getFileNameWithOutPostfix(file);
    }

    /**
     * 获取文件的后缀名
     *
     * @param file 输出文件
     * @return 输出文件的后缀名
     */
    public static String getFileNamePostfix(String file) throws IOException {
        return CommonUtils.getFileNamePostfix(file);
    }

    /**
     * 新建list,仅对其中的每个对象执行mapper.map(object)
     *
     * @param objectList 对象列表
     * @param mapper     映射
     * @return 映射后的list
     */
    public static List map(List objectList, Mapper mapper) {
        return CommonUtils.map(objectList, mapper);
    }

    /**
     * 是否可能是公式
     *
     * @param value 字符串
     * @return 是否是公式类型
     */
    public static boolean maybeFormula(String value) {
        return CommonUtils.maybeFormula(value);
    }

    /**
     * jdk的主版本
     *
     * @return 主版本
     */
    public static int getMajorJavaVersion() {
        return CommonUtils.getMajorJavaVersion();
    }

    /**
     * 是否是不支持ARGB的Graphics2D
     *
     * @param g Graphics2D
     * @return 是否不支持
     */
    public static boolean isNotSupportARGB(Graphics g) {
        return g instanceof SWFGraphics2D;  // Flash导出 不支持 透明色
    }

    /**
     * 使用反射脚本调用, 请尽量避免滥用
     *
     * @param classLoader 类加载器
     * @param name        类名
     * @param method      方法名
     * @param paramTypes  方法的参数类型
     * @param params      参数
     * @return 调用结果
     */
    public static Object invokeMethod(ClassLoader classLoader, String name, String method, Class[] paramTypes, Object[] params) {
        return CommonUtils.invokeMethod(classLoader, name, method, paramTypes, params);
    }

    /**
     * 使用反射脚本调用, 请尽量避免滥用
     *
     * @param name       类名
     * @param method     方法名
     * @param paramTypes 方法的参数类型
     * @param params     参数
     * @return 调用结果
     */
    public static Object invokeMethod(String name, String method, Class[] paramTypes, Object[] params) {
        return CommonUtils.invokeMethod(name, method, paramTypes, params);
    }

    /**
     * 使用反射脚本调用, 请尽量避免滥用
     *
     * @param classLoader 类加载器
     * @param name        类名
     * @param method      方法名
     * @return 调用结果
     */
    public static Object invokeMethod(ClassLoader classLoader, String name, String method) {
        return CommonUtils.invokeMethod(classLoader, name, method);
    }

    /**
     * 使用反射脚本调用, 请尽量避免滥用
     *
     * @param name   类名
     * @param method 方法名
     * @return 调用结果
     */
    public static Object invokeMethod(String name, String method) {
        return CommonUtils.invokeMethod(name, method);
    }

    /**
     * 使用反射脚本调用, 请尽量避免滥用
     *
     * @param object 对象
     * @param name   方法名
     * @param args   参数
     * @return 调用结果
     */
    public static Object invokeMethod(Object object, String name, Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return CommonUtils.invokeMethod(object, name, args);
    }

    public static byte[] getBytes() {
        // The class is looked up by name through reflection. The result is cast to byte[], so a
        // return value of any other type throws ClassCastException.
        return (byte[]) invokeMethod("com.fr.stable.LicUtils", "getBytes");
    }

    /**
     * 获得字节数组的图片字节流所对应的图片文件类型
     *
     * @param bytes 字节流
     * @return 图片对应的文件类型
     */
    public static String getFileTypeFromBytes(final byte[] bytes) {
        return CommonUtils.getFileTypeFromBytes(bytes);
    }

    /**
     * 将输入流按指定编码转换成字符串
     *
     * @param in       输入流
     * @param encoding 编码
     * @return 字符串
     */
    public static String inputStream2String(InputStream in, String encoding) throws IOException {
        return CommonUtils.inputStream2String(in, encoding);
    }

    /**
     * 计算公式对象的值，并设置为其结果；计算出错时以公式内容作为结果
     *
     * @param o                需要处理的对象
     * @param calcProvider     计算公式的提供者，传null时从CalculatorProviderContext中获取
     */
    public static void dealFormulaValue(Object o, CalculatorProvider calcProvider) {
        Object newValue = null;

        // Objects that are not FormulaProvider are left as they are. An empty formula returns
        // early without touching its result.
        if (o instanceof FormulaProvider) {
            FormulaProvider fp = (FormulaProvider) o;
            if (fp.isEmpty()) {
                return;
            }
            if (calcProvider == null) {
                calcProvider = CalculatorProviderContext.getCalculatorProvider();
            }
            // An evaluation error is not thrown; the formula's own content becomes its result
            // instead.
            try {
                newValue = fp.evalValue(calcProvider);
            } catch (UtilEvalError error) {
                newValue = fp.getContent();
            }
            fp.setResult(newValue);
        }
    }

    /**
     * 复制对象
     *
     * @param obj   原始对象
     * @return 复制之后对象
     * @throws CloneNotSupportedException
     */
    public static Object cloneObject(Object obj) throws CloneNotSupportedException {
        return CommonUtils.cloneObject(obj);
    }

    public static HashSet<String> cloneHashSet(HashSet<String> set){
        return CommonUtils.cloneHashSet(set);
    }

    public static HashMap<String, Object> cloneHashMap(HashMap<String, Object> map){
        return CommonUtils.cloneHashMap(map);
    }

    public static ListMap cloneListMap(ListMap map) throws CloneNotSupportedException {
        // null in gives null out.
        if(map==null) {
            return null;
        }

        ListMap listMap = new ListMap();

        Iterator it = map.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry entry = (Map.Entry) it.next();
            // Keys and values are both copied through cloneObject. A CloneNotSupportedException
            // stops the copy and propagates, and the partly filled map is dropped.
            listMap.put(cloneObject(entry.getKey()), cloneObject(entry.getValue()));
        }

        return listMap;
    }

    /**
     * 判断是否为数组
     * @param o 判断的值
     * @return true 数组，否则，非数组
     */
    public static boolean isArray(Object o) {
        return CommonUtils.isArray(o);
    }

    /**
     * 判断是否是空值
     *
     * @param o 被判断的值
     * @return 是否为空
     */
    public static boolean isNull(Object o) {
        // A formula counts as empty when its stored result does.
        return CommonUtils.isNull(o) || isFormulaNull(o);
    }

    /**
     * 如果是公式对象的话取出结果再判断其是否为空
     *
     * @param o 被判断的值
     * @return 是否为空
     */
    private static boolean isFormulaNull(Object o) {
        // Calls back into isNull, so a result that is itself a formula is unwrapped again.
        return o instanceof AbstractFormulaProvider && isNull(((FormulaProvider) o).getResult());
    }

    /**
     * 设置对象为私有的属性的值
     *
     * @param obj       目标对象
     * @param fieldName 字段名
     * @param value     新的值
     * @throws Exception
     */
    public static void setPrivateFieldValue(Object obj, String fieldName, Object value) throws Exception {
        CommonUtils.setPrivateFieldValue(obj, fieldName, value);
    }

    /**
     * 获取私有字段的值
     *
     * @param obj       对象
     * @param fieldName 字段名
     * @return 字段的值
     * @throws Exception
     */
    public static Object getPrivateFieldValue(Object obj, String fieldName) throws Exception {
        return CommonUtils.getPrivateFieldValue(obj, fieldName);
    }

    /**
     * 如果对象是字符串的话，检测字符串是否以 公式的开头符号 作为开头
     *
     * @param object 对象
     * @return 是否可能为公式
     */
    public static boolean canBeFormula(final Object object) {
        return CommonUtils.canBeFormula(object);
    }

    public static String getRandomStr(int length) {
        return CommonUtils.getRandomStr(length);
    }

    public static boolean classInstanceOf(Class cls, Class iflass) {
        return CommonUtils.classInstanceOf(cls, iflass);
    }

    public static boolean objectInstanceOf(Object object, Class iflass) {
        return CommonUtils.objectInstanceOf(object, iflass);
    }

    public static <T, K extends T> T narrowInterface(K object, Class<T> iflass) {
        return CommonUtils.narrowInterface(object, iflass);
    }

    public static Class classForName(String className) throws ClassNotFoundException, NoClassDefFoundError {
        try {
            // Lookup order is the default loader, then the "classes" folder under envPath, then
            // ResourceLoader. With no envPath set, the first failure is rethrown as
            // ClassNotFoundException and the other steps are skipped.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            String envPath = StableUtils.getEnvPath();
            if (envPath == null) {
                throw new ClassNotFoundException(className);
            }

            // 从envPath下的classes目录加载
            File classesFolder = new File(pathJoin(new String[]{envPath, "classes"}));

            ClassLoader tempClassLoader;
            try {
                URL root = classesFolder.toURI().toURL();
                // A new loader is made on each fallback call. Its parent is this class's loader,
                // so classes that loader can see resolve there first.
                tempClassLoader = new URLClassLoader(new URL[]{root}, StableUtils.class.getClassLoader());
            } catch (MalformedURLException e1) {
                // 路径无效时用系统加载器
                tempClassLoader = ClassLoader.getSystemClassLoader();
            }


            try {
                return Class.forName(className, true, tempClassLoader);
            } catch (ClassNotFoundException e1) {
                return ResourceLoader.classForName(className);
            }
        }
    }

    /**
     * The result is in megabytes. If no memory pool name ends with "Perm Gen", Long.MAX_VALUE /
     * 1024 / 1024 (8796093022207) is returned. If the pool has no defined maximum, getMax() is -1
     * and integer division turns it into 0.
     */
    public static long getMaxPermGen() {
        long maxPermGen = Long.MAX_VALUE;

        for (MemoryPoolMXBean mxb : ManagementFactory.getMemoryPoolMXBeans()) {
            String name = mxb.getName();

            if (name.endsWith("Perm Gen")) {
                maxPermGen = mxb.getUsage().getMax();
                break;
            }
        }

        return maxPermGen / 1024 / 1024;
    }

    /**
     * Set through setEnvPath and read by classForName to find the extra classes folder; null means
     * unset.
     */
    private static String envPath;

    public static String getEnvPath() {
        return StableUtils.envPath;
    }

    public static void setEnvPath(String envPath) {
        StableUtils.envPath = envPath;
    }

    private static char ZERO = "0".charAt(0);
    private static char NINE = "9".charAt(0);


}
