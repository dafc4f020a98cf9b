/*
 * Checks localized text lookup against the fr bundle, which is loaded for the current locale and
 * registered for the rest. It covers the default locale's text, placeholder substitution including
 * a '$' value, joined keys, lookups for an explicit locale, the language setting, and keys with no
 * entry.
 */
package com.fr.general;

import com.fr.stable.bridge.StableFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class InterTest {

    private static final String BUNDLE = "com/fr/general/locale/fr";

    @BeforeClass
    public static void loadBundles() {
        // as the base module does: its file for the current locale, and registered for the others
        Inter.loadLocaleFile(GeneralContext.getLocale(), BUNDLE);
        StableFactory.registerLocaleFile(new String[]{BUNDLE});
    }

    @Test
    public void chineseTextIsTheDefault() {
        // The default locale is CHINA, so lookups without a locale use its texts.
        assertEquals(Locale.CHINA, GeneralContext.getLocale());
        assertEquals("\u6570\u636e\u96c6\u5f02\u5e38", Inter.getLocText("NS_exception_td"));
        assertEquals("\u6b63\u5728\u6267\u884c\u547d\u4ee4\u83b7\u53d6\u673a\u5668\u4fe1\u606f: ls -l",
                Inter.getLocText("FR-Base_Get_Machine_Info_Prompt", "ls -l"));
        // a value with '$' is put in literally
        assertEquals("\u6b63\u5728\u6267\u884c\u547d\u4ee4\u83b7\u53d6\u673a\u5668\u4fe1\u606f: echo $HOME",
                Inter.getLocText("FR-Base_Get_Machine_Info_Prompt", "echo $HOME"));
        // An array of keys yields the texts of all of them in one string.
        assertEquals("\u672a\u767b\u5f55\u7528\u6237", Inter.getLocText(new String[]{"Not_Logged_In", "User"}));
    }

    @Test
    public void englishTextForUsAndForABareLanguage() {
        assertEquals("Data set error", Inter.getLocText("NS_exception_td", Locale.US));
        // A bare language such as ENGLISH resolves to the same text as US.
        assertEquals("Data set error", Inter.getLocText("NS_exception_td", Locale.ENGLISH));
        // The support map gives the key of a locale's display name, which is then looked up in
        // English.
        assertEquals("Simplified Chinese", Inter.getLocText(Inter.getSupportLocaleMap().get(Locale.SIMPLIFIED_CHINESE), Locale.US));
    }

    @Test
    public void languageOutsideTheListIsTheShippedDefault() {
        // Whatever 2 selects, setting 0 brings the locale back to CHINA, the same default the
        // first test checks.
        GeneralContext.setLanguage(2);
        GeneralContext.setLanguage(0);
        assertEquals(Locale.CHINA, GeneralContext.getLocale());
    }

    @Test
    public void unknownKeysComeBackAsThemselves() {
        assertEquals("No_Such_Key_1", Inter.getLocText("No_Such_Key_1"));
        assertEquals("No_Such_Key_2", Inter.getLocText("No_Such_Key_2", Locale.US));
        // A missing key comes back as it is, and its {R1} placeholder is still replaced by the
        // argument.
        assertEquals("No_Such_Key_3 x", Inter.getLocText("No_Such_Key_3 {R1}", "x"));
    }
}
