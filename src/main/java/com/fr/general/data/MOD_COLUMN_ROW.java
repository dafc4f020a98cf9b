package com.fr.general.data;

/**
 * 插入或删除行列时, 修改公式里的行列引用的动作.
 */
public interface MOD_COLUMN_ROW {
}
