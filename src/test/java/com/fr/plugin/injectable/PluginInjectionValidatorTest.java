/*
 * Checks how PluginInjectionValidator judges an injected object by its API level. For a standard
 * tag, a Level object must carry @API(level = n) and report a currentAPILevel of at least n. A
 * special tag such as ActionCMD compares against its own current level instead. Objects that are
 * not Level pass, while a blank tag, a null object or a null injection fail.
 */
package com.fr.plugin.injectable;

import com.fr.stable.fun.Level;
import com.fr.stable.fun.mark.API;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PluginInjectionValidatorTest {

    /**
     * The class requires level 2, and the constructor sets the level the object reports, so the
     * test can try 1, 2 and 3 against that requirement.
     */
    @API(level = 2)
    static class NeedsTwo implements Level {
        final int level;

        NeedsTwo(int level) {
            this.level = level;
        }

        public int currentAPILevel() {
            return level;
        }
    }

    static class Unmarked implements Level {
        public int currentAPILevel() {
            return 5;
        }
    }

    /**
     * Wraps the object in a single injection with the given tag, the fixed argument "p" and an
     * empty map, and returns the validator's verdict.
     */
    private static boolean valid(String tag, Object object) {
        return PluginInjectionValidator.validate(new PluginSingleInjection(tag, "p", object, Collections.<String, String>emptyMap()));
    }

    @Test
    public void acceptsAndRejectsByApiLevel() {
        assertTrue(valid("Any", new NeedsTwo(2)));
        assertTrue(valid("Any", new NeedsTwo(3)));
        // A reported level of 1 is below the required 2, so the object is refused.
        assertFalse(valid("Any", new NeedsTwo(1)));
        // a standard tag needs an @API annotation on the class
        assertFalse(valid("Any", new Unmarked()));
        // a special tag is held to its own level instead
        assertTrue(valid(SpecialLevel.ActionCMD.getTagName(), new Unmarked()));
        // An object reporting one less than ActionCMD's current level is refused under that tag.
        assertFalse(valid(SpecialLevel.ActionCMD.getTagName(), new NeedsTwo(SpecialLevel.ActionCMD.getCurrentLevel() - 1)));
        // objects that declare no level are not checked
        assertTrue(valid("Any", "plain"));
        assertFalse(valid(" ", "plain"));
        assertFalse(valid("Any", null));
        assertFalse(PluginInjectionValidator.validate(null));
    }
}
