/*
 * Checks how WebletFactory.createWebletByRequest treats a guarded template while
 * AuthorityControlFilter is registered. A denied request is expected to fail with
 * NoPrivilegeException and status 403, unless its fr_check_url equals the fr_check_url held in the
 * session. That match lets the shared WEBLET through once, and the grant is then removed from the
 * session. The filter is unregistered after each test.
 */
package com.fr.web.factory;

import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.NoPrivilegeException;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class WebletFactoryTest {

    /**
     * A single shared weblet that does nothing, so assertSame can tell that the factory handed
     * back exactly what the creator returned.
     */
    private static final Weblet WEBLET = new Weblet() {
        public void dealWeblet(HttpServletRequest req, HttpServletResponse res) {
        }

        public void setTplPath(String tplPath) {
        }

        public void setParameterMap(Map parameterMap) {
        }
    };

    @After
    public void clear() {
        PrivilegeFilterRegister.removePrivilegeFilter();
    }

    @Test
    public void aDeniedRequestPassesOnlyWithItsOneTimeCheckGrant() throws Exception {
        WebletFactory.registerWebletCreator(new WebletCreator() {
            public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) {
                return "guarded.cpt".equals(req.getParameter("reportlet")) ? WEBLET : null;
            }

            public Weblet createEmbeddedWeblet(String op, Map savedObjectMap) {
                return null;
            }
        });
        PrivilegeFilterRegister.registPrivilegeFilter(new AuthorityControlFilter());

        MockHttpServletRequest req = new MockHttpServletRequest();
        req.addParameter("reportlet", "guarded.cpt");
        // fr_check_url here names another session attribute, fr_username, which does hold a value;
        // the test expects that not to count as a grant.
        req.addParameter("fr_check_url", "fr_username");
        req.getSession().setAttribute("fr_username", "jo");
        MockHttpServletResponse res = new MockHttpServletResponse();
        try {
            WebletFactory.createWebletByRequest(req, res);
            fail("a session attribute that is no grant let the denied request through");
        } catch (NoPrivilegeException expected) {
            assertEquals(403, res.getStatus());
        }
        // The refused request must leave the unrelated fr_username attribute as it was.
        assertEquals("jo", req.getSession().getAttribute("fr_username"));

        MockHttpServletRequest granted = new MockHttpServletRequest();
        granted.addParameter("reportlet", "guarded.cpt");
        granted.addParameter("fr_check_url", "/preview/guarded");
        // The session holds the same fr_check_url the request carries, which is the grant the
        // filter is expected to accept.
        granted.getSession().setAttribute("fr_check_url", "/preview/guarded");
        assertSame(WEBLET, WebletFactory.createWebletByRequest(granted, new MockHttpServletResponse()));
        // The grant is expected to be removed once used, so a second identical request would be
        // checked again.
        assertNull(granted.getSession().getAttribute("fr_check_url"));
    }
}
