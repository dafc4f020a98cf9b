/*
 * Tests the static PrivilegeFilterRegister. With nothing registered, the vote is null. An
 * AuthorityControlFilter with no allocations refuses a request with MP_ROLE_ERROR, and registering
 * null keeps the current filter. A second test writes one allocation to XML, reads it back and
 * checks that clone copies allocations apart from the original. The register is static, so it is
 * cleared before and after each test.
 */
package com.fr.privilege.base;

import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PrivilegeFilterRegisterTest {

    @Before
    @After
    public void clear() {
        // Runs both before and after each test, so no filter carries over to the next test.
        PrivilegeFilterRegister.removePrivilegeFilter();
    }

    @Test
    public void authorityFilterRefusesWhenNoPluginGrantsTheTemplate() throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest();
        assertNull(PrivilegeFilterRegister.doPrivilegeFilter(req));

        PrivilegeFilterRegister.registPrivilegeFilter(new AuthorityControlFilter());
        PrivilegeVote vote = PrivilegeFilterRegister.doPrivilegeFilter(req);
        // The refusal is the MP_ROLE_ERROR vote, whose isPermitted is false.
        assertSame(PrivilegeVoteImpls.MP_ROLE_ERROR, vote);
        assertEquals(false, vote.isPermitted());

        // a null filter leaves the registered one in place
        PrivilegeFilterRegister.registPrivilegeFilter(null);
        assertSame(PrivilegeVoteImpls.MP_ROLE_ERROR, PrivilegeFilterRegister.doPrivilegeFilter(req));
    }

    @Test
    public void allocationsRoundTripAndClonesAreApart() throws Exception {
        // An instance initializer adds one allocation that grants authority "sales" the data set
        // privilege "FRDemo".
        AuthorityControlFilter filter = new AuthorityControlFilter() {
            {
                addAuthorityAllocation(new com.fr.privilege.allocation.AuthorityAllocation(new com.fr.privilege.Authority("sales"),
                        new com.fr.privilege.allocation.Allocation(new HashSet(Arrays.asList("FRDemo")))));
            }
        };
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The PVFILTER element wraps the filter's own XML so that the reader has a root element to
        // read from.
        writer.startTAG("PVFILTER");
        filter.writeXML(writer);
        writer.end();
        // Flushing makes sure the StringWriter holds all the text before it is parsed.
        writer.flush();

        AuthorityControlFilter read = new AuthorityControlFilter();
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(out.toString()));
        // readXMLObject fills the new filter from the written text.
        reader.readXMLObject(read);
        assertTrue(read.getAuthorityAllocation("sales").getAllocation().getDSPrivilege().contains("FRDemo"));

        // The clone holds its own allocation objects, so replacing the copy's data set leaves
        // "FRDemo" in the original.
        AuthorityControlFilter copy = (AuthorityControlFilter) read.clone();
        assertNotSame(read.getAuthorityAllocation("sales"), copy.getAuthorityAllocation("sales"));
        copy.getAuthorityAllocation("sales").getAllocation().setDSPrivilege(new HashSet());
        assertTrue(read.getAuthorityAllocation("sales").getAllocation().getDSPrivilege().contains("FRDemo"));
    }
}
