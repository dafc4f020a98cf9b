package com.fr.data.condition;

import com.fr.general.data.Condition;

/**
 * 要交给条件判断的值不是现成的时候, 由它按条件算出来.
 */
public interface Result {

    /**
     * @param condition 条件
     * @return 交给条件判断的值, null 表示不满足
     */
    Object toResult(Condition condition);
}
