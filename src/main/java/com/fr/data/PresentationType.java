package com.fr.data;

/**
 * 数据库里二进制值的呈现方式.
 */
public enum PresentationType {
    /**
     * 按字节数组
     */
    BINARY,
    /**
     * 按 UTF-8 文本
     */
    TEXT,
    /**
     * 按图片, 读不出图片时按字节数组
     */
    IMAGE
}
