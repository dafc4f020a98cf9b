/*
 * Unchecked exception for a function point that the license does not cover. It keeps the point and
 * an ajax flag for callers, and builds its message from a localized prefix, the point's text and
 * an optional detail.
 */
package com.fr.license.exception;

import com.fr.locale.InterProviderFactory;
import com.fr.regist.FunctionPoint;
import com.fr.stable.StringUtils;

public class RegistEditionException extends RuntimeException {

    private FunctionPoint func;

    private boolean isAjax = false;


    public RegistEditionException(FunctionPoint ft) {
        this(ft, false);
    }

    public RegistEditionException(FunctionPoint ft, boolean isAjax) {
        this(ft, isAjax, StringUtils.EMPTY);
    }


    public RegistEditionException(FunctionPoint ft, boolean isAjax, String fullFunction) {
        // The message is the localized prefix, a dash separator, ft.toString(), then ", " plus
        // fullFunction only when fullFunction is not blank; a null ft throws NullPointerException
        // here.
        super(InterProviderFactory.getProvider().getLocText("You_are_using_unregisted_function") + "——" + ft.toString() + (StringUtils.isBlank(fullFunction) ? StringUtils.EMPTY : (", " + fullFunction)));
        this.func = ft;
        this.isAjax = isAjax;
    }

    public boolean isAjax() {
        return isAjax;
    }

    public FunctionPoint getFunc() {
        return func;
    }
}
