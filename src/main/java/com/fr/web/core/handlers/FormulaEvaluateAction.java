package com.fr.web.core.handlers;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.RestrictScriptKey;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cmd=evaluate_formula: evaluates the request's "formula", the request's parameters as names, and
 * answers its value as text (a formula that cannot be evaluated: status 400 and the reason).
 * Functions marked RestrictScript are refused.
 */
public class FormulaEvaluateAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Calculator calculator = Calculator.createCalculator();
        // Set before eval, so functions marked RestrictScript are refused.
        calculator.setAttribute(RestrictScriptKey.KEY, Boolean.TRUE);
        calculator.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
        String text;
        try {
            text = GeneralUtils.objectToString(calculator.eval(WebUtils.getHTTPRequestParameter(req, "formula")));
        } catch (UtilEvalError e) {
            res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            text = e.getMessage();
        }
        // Set before the writer is obtained, since the response's character encoding can no longer
        // change once getWriter has been called.
        res.setContentType("text/plain");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(text);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "evaluate_formula";
    }
}
