/*
 * Drives ReportDispatcher.dealWithRequest with Spring mock requests and reads back the response
 * body to see which branch answered. Tests cover weblets from a registered WebletCreator, group
 * services keyed by op, plugin injections mounted through ExtraClassManager, FRException answers
 * to ajax requests, and WebActionsDispatcher's cmd matching. A LocalEnv on a fresh temporary
 * directory is set once for the class and cleared afterwards. request and dispatch build the GET
 * request and return the filled response.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.injectable.PluginSingleInjection;
import com.fr.stable.fun.RequestInterceptor;
import com.fr.stable.FRException;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.factory.WebletFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The branches of the request path the HTTP jobs rest on.
 */
public class ReportDispatcherTest {

    @BeforeClass
    public static void setEnv() throws Exception {
        // Files.createTempDirectory gives a new, empty directory each run, which
        // LocalEnv.createEnv uses as the env path.
        FRContext.setCurrentEnv(LocalEnv.createEnv(Files.createTempDirectory("fr-dispatch").toString()));
    }

    @AfterClass
    public static void clearEnv() {
        new java.io.File(FRContext.getCurrentEnv().getPath()).delete();
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void requestWithoutOpGoesToTheWebletOfItsTemplate() throws Exception {
        // The creator answers only reportlet=dispatch.cpt and returns null for anything else,
        // which is how the unknown.cpt request below reaches the dispatcher's "No template or op
        // given" answer.
        WebletFactory.registerWebletCreator(new WebletCreator() {
            public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) {
                return "dispatch.cpt".equals(req.getParameter("reportlet")) ? new Weblet() {
                    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
                        res.getWriter().write("page of dispatch.cpt");
                    }

                    // Path and parameter setters do nothing; this weblet writes the same page
                    // whatever it is given.
                    public void setTplPath(String tplPath) {
                    }

                    public void setParameterMap(Map parameterMap) {
                    }
                } : null;
            }

            public Weblet createEmbeddedWeblet(String op, Map savedObjectMap) {
                return null;
            }
        });
        assertEquals("page of dispatch.cpt", dispatch(request("reportlet", "dispatch.cpt")).getContentAsString());

        MockHttpServletResponse none = dispatch(request("reportlet", "unknown.cpt"));
        // The body is passed as the assertion message so a failure shows what the dispatcher
        // actually wrote.
        assertTrue(none.getContentAsString(), none.getContentAsString().contains("No template or op given"));
    }

    @Test
    public void serviceGetsCmdAndSessionIDAndLaterRegistrationReplaces() throws Exception {
        // Both services answer op test_echo; the expected "second:show:s1" shows that the later
        // registration answers and that process receives the cmd and sessionID parameters.
        ReportDispatcher.registerGroupService(new Service[]{echo("first")});
        ReportDispatcher.registerGroupService(new Service[]{echo("second")});
        MockHttpServletRequest req = request("op", "test_echo");
        req.addParameter("cmd", "show");
        req.addParameter("sessionID", "s1");
        assertEquals("second:show:s1", dispatch(req).getContentAsString());
    }

    @Test
    public void pluginCommandComesFirstAndPluginServicesAnswerTheirOp() throws Exception {
        // A core service is registered for the same op and cmd the plugin command answers, so the
        // first assertion can only pass if the plugin command is chosen first.
        ReportDispatcher.registerGroupService(new Service[]{echo("core")});
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("op", "test_echo");
        attributes.put("cmd", "show");
        attributes.put("pid", "");
        // Mounted as an ActionCMD injection whose attributes name op test_echo and cmd show,
        // matching the request built below.
        PluginSingleInjection command = new PluginSingleInjection("ActionCMD", "test.plugin", new RequestInterceptor() {
            public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                res.getWriter().write("plugin cmd");
            }

            public String getCMD() {
                return "show";
            }

            public int layerIndex() {
                return 1;
            }

            public int currentAPILevel() {
                return 1;
            }
        }, attributes);
        // Mounted as a WebService injection answering its own op, test_plugin_op, which no core
        // service registers.
        PluginSingleInjection service = new PluginSingleInjection("WebService", "test.plugin", new NoSessionIDOPService() {
            public String actionOP() {
                return "test_plugin_op";
            }

            public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
                res.getWriter().write("plugin service");
            }
        }, new HashMap<String, String>());
        ExtraClassManager.getInstance().mount(command);
        ExtraClassManager.getInstance().mount(service);
        try {
            MockHttpServletRequest req = request("op", "test_echo");
            req.addParameter("cmd", "show");
            assertEquals("plugin cmd", dispatch(req).getContentAsString());
            assertEquals("plugin service", dispatch(request("op", "test_plugin_op")).getContentAsString());
        } finally {
            // Demounted in finally so the plugin command and service do not answer requests in
            // later tests, even when an assertion fails.
            ExtraClassManager.getInstance().demount(command);
            ExtraClassManager.getInstance().demount(service);
        }
    }

    @Test
    public void frExceptionInAjaxAnswersJSONWithItsErrorCode() throws Exception {
        ReportDispatcher.registerGroupService(new Service[]{new NoSessionIDOPService() {
            public String actionOP() {
                return "test_fr_error";
            }

            // Writes part of a body before throwing, with error code 21.
            public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
                res.getWriter().write("half written");
                throw new FRException("no data", 21);
            }
        }});
        MockHttpServletRequest req = request("op", "test_fr_error");
        // This header marks the request as ajax, the case in which an FRException is expected to
        // come back as JSON.
        req.addHeader("X-Requested-With", "XMLHttpRequest");
        // The whole trimmed body is parsed as JSON, so the test also requires the "half written"
        // text not to stay in the response ahead of the error object.
        JSONObject json = new JSONObject(dispatch(req).getContentAsString().trim());
        assertEquals("no data", json.getString("message"));
        assertEquals(21, json.getInt("errorCode"));
    }

    @Test
    public void cmdGoesToTheReceiverThatAnswersIt() throws Exception {
        // The receiver answers cmd do_it, while the call below passes DO_IT, so the match is
        // expected to ignore case.
        RequestCMDReceiver receiver = new ActionNoSessionCMD() {
            public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                res.getWriter().write("done");
            }

            public String getCMD() {
                return "do_it";
            }
        };
        MockHttpServletResponse res = new MockHttpServletResponse();
        WebActionsDispatcher.dealForActionCMD(new MockHttpServletRequest(), res, "DO_IT", new RequestCMDReceiver[]{receiver});
        assertEquals("done", res.getContentAsString());
        try {
            // A cmd that no receiver answers is expected to raise IllegalArgumentException whose
            // message names the cmd.
            WebActionsDispatcher.dealForActionCMD(new MockHttpServletRequest(), res, "other", new RequestCMDReceiver[]{receiver});
            fail("an unknown cmd must not pass silently");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("other"));
        }
    }

    /**
     * Writes name:cmd:sessionID, so each test can tell which registration answered and what it was
     * given.
     */
    private static Service echo(final String name) {
        return new Service() {
            public String actionOP() {
                return "test_echo";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String cmd, String sessionID) throws Exception {
                res.getWriter().write(name + ":" + cmd + ":" + sessionID);
            }
        };
    }

    private static MockHttpServletRequest request(String name, String value) {
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/webroot/ReportServer");
        req.addParameter(name, value);
        return req;
    }

    private static MockHttpServletResponse dispatch(MockHttpServletRequest req) {
        MockHttpServletResponse res = new MockHttpServletResponse();
        ReportDispatcher.dealWithRequest(req, res);
        return res;
    }
}
