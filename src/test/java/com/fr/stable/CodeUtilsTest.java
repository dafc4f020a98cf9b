/*
 * Tests password encoding round trips, decoding of bracketed hex escapes sent by the web client,
 * and HTML escaping.
 */
package com.fr.stable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class CodeUtilsTest {

    @Test
    public void encodedPasswordsComeBackAndPlainOnesPassThrough() {
        // The encoded form must not contain the plain password.
        assertFalse(CodeUtils.passwordEncode("123456").contains("123456"));
        // Covers an empty password, non-ASCII text with a space, and underscores only.
        String[] passwords = {"123456", "", "中文 pässword", "___"};
        for (String password : passwords) {
            assertEquals(password, CodeUtils.passwordDecode(CodeUtils.passwordEncode(password)));
        }
        // a password stored before encoding, or a damaged one, is taken as it is
        assertEquals("admin", CodeUtils.passwordDecode("admin"));
        assertEquals("___zz12", CodeUtils.passwordDecode("___zz12"));
        assertNull(CodeUtils.passwordDecode(null));
    }

    @Test
    public void decodesHexEscapesOfTheWebClientOnly() {
        // Each bracketed hex code becomes one character, and brackets themselves arrive escaped as
        // [5b] and [5d].
        assertEquals("中文[x]", CodeUtils.decodeText("[4e2d][6587][5b]x[5d]"));
        // Brackets that do not hold a hex code, as in JSON or "[name]", are left as they are.
        assertEquals("{\"a\":[1,2]}", CodeUtils.decodeText("{\"a\":[1,2]}"));
        assertEquals("a [name]", CodeUtils.decodeText("a [name]"));
        // All five of <, >, ", & and ' are replaced by entities.
        assertEquals("&lt;b a=&quot;1&quot;&gt;&amp;&#39;", CodeUtils.htmlEncode("<b a=\"1\">&'"));
    }
}
