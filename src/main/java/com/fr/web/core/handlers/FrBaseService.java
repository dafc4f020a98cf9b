/*
 * Handles fr_base operations that do not depend on a user. The request's command is passed to
 * WebActionsDispatcher along with a fixed array of receivers, which holds a single
 * FormulaEvaluateAction.
 */
package com.fr.web.core.handlers;

import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 与用户无关的基础性功能, 统一在此处理
 *
 */
public class FrBaseService extends NoOPService {

    private static FrBaseService INSTANCE = new FrBaseService();
    /**
     * A new fr_base command needs its receiver added to this array, which is built once with the
     * shared instance.
     */
    private RequestCMDReceiver[] cmdReceivers = new RequestCMDReceiver[]{
            new FormulaEvaluateAction()
    };

    private FrBaseService() {
    }

    public static FrBaseService getInstance() {
        return INSTANCE;
    }

    /**
     * 返回定义为fr_base的op
     */
    public String actionOP() {
        return "fr_base";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String actionCMD) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, actionCMD, cmdReceivers);
    }
}
