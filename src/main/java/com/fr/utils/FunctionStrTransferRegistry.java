/*
 * A singleton registry that maps function names to NodeStrTransfer objects, which render a
 * function call node as text. transfer looks up the name and falls back to DEFAULT when nothing is
 * registered. Both register overloads return the registry, so calls can be chained.
 */
package com.fr.utils;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;
import com.fr.stable.script.NodeStrTransfer;

import java.util.HashMap;
import java.util.Map;

/**
 * 函数字符串转换注册表
 */
public class FunctionStrTransferRegistry {
    private Map<String, NodeStrTransfer> transferMap = new HashMap<String, NodeStrTransfer>(8);
    
    /**
     * Renders name(arg, arg). For example, "SUM" with nodes rendering "A1" and "2" gives "SUM(A1,
     * 2)". A null node leaves an empty slot, so "F" with null and "2" gives "F(, 2)".
     */
    private static NodeStrTransfer DEFAULT = new NodeStrTransfer() {
        @Override
        public String exString(String functionName, Node[] nodes, CalculatorProvider provider) {
            StringBuffer sb = new StringBuffer();
            sb.append(functionName).append('(');
            concatSonNodes(provider, nodes, sb);
            sb.append(')');
            return sb.toString();
        }
        
        private void concatSonNodes(CalculatorProvider provider, Node[] params, StringBuffer sb) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                if (params[i] != null) {
                    sb.append(params[i].exString(provider));
                }
            }
        }
    };
    
    /**
     * 获取一个单例
     * @return 单例
     */
    public static FunctionStrTransferRegistry getInstance() {
        return FunctionStrTransferHolder.instance;
    }
    
    /**
     * 注册一个字符串输出转换器 类名就是函数名
     * @param transferClass 字符串输出转换器
     * @param <T> 类型
     * @return FunctionStrTransferRegistry
     */
    public <T extends NodeStrTransfer> FunctionStrTransferRegistry register(Class<T> transferClass) {
        try {
            if (transferClass != null) {
                // The key is the simple class name, and the class needs an accessible no-argument
                // constructor. If creating it throws, the error is logged and the map is left
                // unchanged.
                this.register(transferClass.getSimpleName(), transferClass.newInstance());
            }
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return this;
    }
    
    /**
     * 注册一个字符串输出转换器
     * @param functionName 函数名
     * @param transfer 字符串输出转换器
     * @return FunctionStrTransferRegistry
     */
    public FunctionStrTransferRegistry register(String functionName, NodeStrTransfer transfer) {
        // A later registration under the same name replaces the earlier one; lookup is an exact,
        // case-sensitive string match.
        transferMap.put(functionName, transfer);
        return this;
    }
    
    /**
     * 根据函数名，获得NodeStrTransfer
     * @param functionName 函数名
     * @param params 输入的参数
     * @param provider 计算上下文
     * @return 转换好的字符串
     */
    public String transfer(String functionName, Node[] params, CalculatorProvider provider) {
        NodeStrTransfer nodeTransfer = transferMap.get(functionName);
        if (nodeTransfer == null) {
            // Unknown names, including null, get the generic name(args) rendering.
            nodeTransfer = DEFAULT;
        }
        return nodeTransfer.exString(functionName, params, provider);
    }
    
    /**
     * The JVM creates the instance once, when getInstance first touches this holder class, and
     * class initialisation makes that thread-safe.
     */
    private static class FunctionStrTransferHolder {
        private static FunctionStrTransferRegistry instance = new FunctionStrTransferRegistry();
    }
}
