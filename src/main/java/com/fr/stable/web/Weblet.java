package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A page the server renders for a request without op (a report or form template).
 */
public interface Weblet {

    void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * Path of the template this weblet shows.
     */
    void setTplPath(String tplPath);

    /**
     * Parameters the template is run with.
     */
    void setParameterMap(Map parameterMap);
}
