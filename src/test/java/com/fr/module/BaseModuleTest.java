/*
 * Starts the base module once against a temporary web folder, then checks what the start registers
 * in StableFactory: providers, the Formula XML prototype, and the script and style bundles.
 * Further tests write and read a formula parameter through XML, check that every listed script and
 * style exists on the class path, and send requests through the report dispatcher. The last one
 * shows that the base script depends on the request locale and on a server URL saved for the
 * current thread.
 */
package com.fr.module;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.dav.LocalEnv;
import com.fr.general.GeneralContext;
import com.fr.general.ModuleContext;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BaseModuleTest {

    /**
     * As a class rule the folder lives for the whole class, so the static start below can build
     * the environment inside it.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startModule() throws Exception {
        // The WEB-INF folder and its resources folder are made before the environment is built on
        // that path.
        File webInf = tmp.newFolder("WEB-INF");
        new File(webInf, "resources").mkdirs();
        LocalEnv env = new LocalEnv(webInf.getAbsolutePath());
        // Both contexts get the same environment before startModule runs, so the module starts
        // against the temporary folder.
        GeneralContext.setEnvProvider(env);
        FRContext.setCurrentEnv(env);
        // The module starts once by class name, and every test sees what it registered.
        ModuleContext.startModule(BaseModule.class.getName());
    }

    @Test
    public void startRegistersProvidersBundlesAndPrototypes() {
        assertNotNull(StableFactory.getMarkedObject(ExtraClassManagerProvider.XML_TAG, ExtraClassManagerProvider.class));
        assertNotNull(StableFactory.getMarkedObject(PrivilegeManagerProvider.KEY, PrivilegeManagerProvider.class));
        assertNotNull(StableFactory.getMarkedObject("AttachmentIDCreator", Object.class));
        assertNotNull(StableFactory.createXmlObject("Formula"));
        // The fr.base.js bundle must list the bridge script, and the finereport.css bundle the
        // quick-grid widget style.
        assertTrue(Arrays.asList(StableFactory.getJavaScriptFiles("fr.base.js")).contains("/com/fr/web/core/js/core.bridge.js"));
        assertTrue(Arrays.asList(StableFactory.getStyleFiles("finereport.css"))
                .contains("/com/fr/web/core/css/widget/basic/widget.quickgrid.css"));
    }

    @Test
    public void formulaValueIsWrittenAndReadByItsName() throws Exception {
        final Parameter parameter = new Parameter("sum", new Formula("=1+2"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLTools.writeOutputStreamXML(new XMLWriter() {
            public void writeXML(XMLPrintWriter writer) {
                writer.startTAG("Parameter");
                parameter.writeXML(writer);
                writer.end();
            }
        }, out);
        // The formula value is written as an O element with t="Formula", so reading picks the
        // value type by that name.
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("<O t=\"Formula\">"));
        Parameter back = new Parameter();
        XMLTools.readInputStreamXML(back, new ByteArrayInputStream(out.toByteArray()));
        // Reading the bytes back must give a parameter equal to the one written.
        assertEquals(parameter, back);
    }

    @Test
    public void everyListedScriptAndStyleIsOnTheClassPath() {
        BaseModule module = new BaseModule();
        // The three lists are the web client scripts, the web client styles and the unit test
        // scripts; a path starting with "/" resolves from the class path root.
        String[][] lists = {module.getFiles4WebClient(), module.getCssFiles4WebClient(), module.getFiles4WebUnitTest()};
        for (String[] list : lists) {
            for (String path : list) {
                assertNotNull(path, BaseModule.class.getResource(path));
            }
        }
    }

    @Test
    public void registeredServicesAnswerTheirOps() throws Exception {
        // emb: the script bundle of the base module
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/ReportServer");
        // op=emb with a resource name asks the dispatcher for that bundle, which must come back
        // non-empty with status 200.
        req.addParameter("op", "emb");
        req.addParameter("resource", "fr.base.js");
        MockHttpServletResponse res = new MockHttpServletResponse();
        com.fr.web.core.ReportDispatcher.dealWithRequest(req, res);
        assertEquals(200, res.getStatus());
        assertTrue(res.getContentAsString().length() > 0);

        // fr_attach with an unknown cmd reaches the attachment service, which refuses it
        req = new MockHttpServletRequest("GET", "/ReportServer");
        // An unknown cmd still reaches the attachment service, whose refusal text appears in the
        // response.
        req.addParameter("op", "fr_attach");
        req.addParameter("cmd", "no_such_cmd");
        res = new MockHttpServletResponse();
        com.fr.web.core.ReportDispatcher.dealWithRequest(req, res);
        assertTrue(res.getContentAsString().contains("Unknown cmd"));
    }

    @Test
    public void baseScriptIsCachedForEachLocaleAndServer() throws Exception {
        String en = baseScript("en-US", "http://localhost:8075");
        assertTrue(en, en.contains("FR.serverURL = 'http://localhost:8075'"));
        // The English locale yields English text in the script, while the Chinese one below does
        // not contain it.
        assertTrue(en, en.contains("Congratulations"));

        String zh = baseScript("zh-CN", "http://127.0.0.1:8075");
        assertTrue(zh, zh.contains("FR.serverURL = 'http://127.0.0.1:8075'"));
        assertFalse(zh, zh.contains("Congratulations"));

        // Asking again with the same locale and server URL must give exactly the same script.
        assertEquals(en, baseScript("en-US", "http://localhost:8075"));
    }

    private static String baseScript(String language, String serverURL) throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/ReportServer");
        req.addParameter("op", "emb");
        req.addParameter("resource", "fr.base.js");
        // The Accept-Language header selects the locale of the script.
        req.addHeader("Accept-Language", language);
        MockHttpServletResponse res = new MockHttpServletResponse();
        // as ReportServlet saves them for each request
        Calculator.putThreadSavedParameter("serverURL", serverURL);
        try {
            com.fr.web.core.ReportDispatcher.dealWithRequest(req, res);
        } finally {
            // Clearing it in finally keeps the saved URL from reaching later requests on the same
            // thread.
            Calculator.clearThreadSavedParameter();
        }
        return res.getContentAsString();
    }
}
