/*
 * Tests PrivilegeManager against a new LocalEnv on its own temporary WEB-INF for each test, with
 * reinit rereading resources/privilege.xml. The checks cover the root manager name, password and
 * privilege filter written to privilege.xml and read back. They also cover root detection through
 * the fr_username session attribute, roles taken from role text or a provider, and the role string
 * built from an authority and positions. The last checks are logout clearing session data and
 * cookies, and validator classes that cannot be loaded being skipped.
 */
package com.fr.privilege;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.general.FArray;
import com.fr.general.GeneralContext;
import com.fr.json.JSONObject;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.stable.privilege.AuthorityBridge;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PrivilegeManagerTest {

    /**
     * One folder for the whole class, but setUp makes a new subfolder for each test, so tests do
     * not share a privilege.xml.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private File resources;

    @Before
    public void setUp() throws Exception {
        File webInf = tmp.newFolder();
        resources = new File(webInf, "resources");
        resources.mkdirs();
        LocalEnv env = new LocalEnv(webInf.getAbsolutePath());
        GeneralContext.setEnvProvider(env);
        FRContext.setCurrentEnv(env);
        PrivilegeManager.reinit();
    }

    /**
     * Builds an Authentication holding the given user and password. It starts unauthenticated with
     * no authorities, and a provider changes that through the setters. getRole is always empty.
     */
    public static Authentication login(final String user, final String password) {
        return new Authentication() {
            private boolean authenticated;
            private AuthorityBridge[] authorities = new AuthorityBridge[0];

            public Object getPrincipal() { return user; }
            public Object getCredentials() { return password; }
            public boolean isAuthenticated() { return authenticated; }
            public void setAuthenticated(boolean b) { authenticated = b; }
            public AuthorityBridge[] getAuthorities() { return authorities; }
            public void setAuthorities(AuthorityBridge[] a) { authorities = a; }
            public void setRoot(boolean root) { }
            public String[] getRole() { return new String[0]; }
        };
    }

    @Test
    public void rootManagerAndFilterRoundTripThroughPrivilegeXml() throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // No privilege.xml exists yet, so the manager still has the demo root user.
        assertTrue(pm.isDemoRootUser());
        pm.setRootManagerName("boss");
        pm.setRootManagerPassword("s3cret");
        pm.setPrivilegeFilter(new AuthorityControlFilter());
        assertTrue(pm.writeResource());

        String xml = new String(Files.readAllBytes(new File(resources, "privilege.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("boss"));
        // The file contains the name but not the password as it was set.
        assertFalse(xml.contains("s3cret"));

        PrivilegeManager.reinit();
        PrivilegeManager read = PrivilegeManager.getInstance();
        assertEquals("boss", read.getRootManagerName());
        // Reading back still yields the original password, and the manager no longer reports the
        // demo root user.
        assertEquals("s3cret", read.getRootManagerPassword());
        assertFalse(read.isDemoRootUser());
        // An AuthorityControlFilter reads back as filter type 1.
        assertEquals(1, read.getPrivilegeFilterType());
        // No provider was configured, and NoAuthenticationProvider is what is read back.
        assertTrue(read.getAuthenticationProvider() instanceof NoAuthenticationProvider);
        // the filter read is the one every template request is checked against
        assertSame(PrivilegeVoteImpls.MP_ROLE_ERROR, PrivilegeFilterRegister.doPrivilegeFilter(new MockHttpServletRequest()));

        // privilege.xml without its filter, read again: the old filter votes no more
        read.setPrivilegeFilter(null);
        // After writing with a null filter and reading again, the register holds no filter, so
        // doPrivilegeFilter returns null.
        assertTrue(read.writeResource());
        PrivilegeManager.reinit();
        assertNull(PrivilegeFilterRegister.doPrivilegeFilter(new MockHttpServletRequest()));
    }

    @Test
    public void checkIsRootComparesTheSessionUserWithTheRootManager() {
        MockHttpServletRequest req = new MockHttpServletRequest();
        // Without a session user, checkIsRoot is false.
        assertFalse(PrivilegeManager.checkIsRoot(req, new MockHttpServletResponse()));
        req.getSession().setAttribute("fr_username", "someone");
        assertFalse(PrivilegeManager.checkIsRoot(req, new MockHttpServletResponse()));
        // On a fresh setup the root manager name equals DEFAULTADMINNAME, so this session user
        // counts as root.
        req.getSession().setAttribute("fr_username", PrivilegeManager.DEFAULTADMINNAME);
        assertTrue(PrivilegeManager.checkIsRoot(req, new MockHttpServletResponse()));
    }

    @Test
    public void rolesComeFromRoleTextOrFromTheProvider() throws Exception {
        // "a&&b&&" is split on "&&" and the empty trailing part is dropped, leaving {"a", "b"}.
        assertArrayEquals(new String[]{"a", "b"}, PrivilegeManager.getRoleFromAuthentication(new RoleAuthentication("a&&b&&")));
        // root signs in through the provider, but "root" is no ordinary role
        Authentication root = login(PrivilegeManager.DEFAULTADMINNAME, PrivilegeManager.DEFAULTADMINPASSWORD);
        // Root gets no roles, yet the call still marks the authentication as authenticated.
        assertEquals(0, PrivilegeManager.getRoleFromAuthentication(root).length);
        assertTrue(root.isAuthenticated());
        Authentication wrong = login(PrivilegeManager.DEFAULTADMINNAME, "bad");
        // The default admin name with a wrong password is rejected by the provider.
        assertFalse(new NoAuthenticationProvider().authenticate(wrong));
    }

    @Test
    public void roleStringJoinsAuthorityAndPositions() throws Exception {
        FArray positions = new FArray();
        positions.add(new JSONObject("{\"departments\":\"sales\",\"jobTitle\":\"manager\"}"));
        positions.add(new JSONObject("{\"departments\":\"broken\"}"));
        // Each position contributes departments followed by jobTitle, and the one without a
        // jobTitle is left out. Every part ends with "&&", giving "boss&&" + "salesmanager&&".
        assertEquals("boss&&salesmanager&&", PrivilegeManager.getUserRoleStringFromAutority("boss", positions));
    }

    @Test
    public void logoutClearsTheSessionAndTheLoginCookies() {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("fr_username", "admin");
        session.setAttribute("fr_authority", "r");
        session.setAttribute("fr_nocheck_hyperlinkinfo", "x");
        MockHttpServletResponse res = new MockHttpServletResponse();
        // Removes the three session attributes and sets the isDefaultUser cookie to "true" and
        // FRPassword to "".
        PrivilegeManager.logout2SessionInfo(session, res);
        assertNull(session.getAttribute("fr_username"));
        assertNull(session.getAttribute("fr_authority"));
        assertNull(session.getAttribute("fr_nocheck_hyperlinkinfo"));
        assertEquals("true", res.getCookie("isDefaultUser").getValue());
        assertEquals("", res.getCookie("FRPassword").getValue());
    }

    @Test
    public void unloadableValidatorsAreSkipped() throws Exception {
        // Writes a privilege.xml whose PasswordValidator names a class that cannot be loaded.
        Files.write(new File(resources, "privilege.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<PrivilegeManager><rootManagerName><![CDATA[boss]]></rootManagerName>"
                + "<PasswordValidator class=\"no.such.Validator\"/></PrivilegeManager>").getBytes(StandardCharsets.UTF_8));
        PrivilegeManager.reinit();
        assertEquals("boss", PrivilegeManager.getInstance().getRootManagerName());
        // The root manager name is still read, and no custom validator is kept for the missing
        // class.
        assertNull(PrivilegeManager.getInstance().getCustomPasswordValidatorProcessor());

        ClassPasswordValidator validator = new ClassPasswordValidator();
        validator.setClassName("no.such.Validator");
        // With its class missing, ClassPasswordValidator falls back to comparing the two strings:
        // equal gives true and different gives false.
        assertTrue(validator.validatePassword("p", "p"));
        assertFalse(validator.validatePassword("p", "q"));
    }
}
