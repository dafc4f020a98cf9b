/*
 * Decides whether a single plugin injection is accepted: it needs a non-blank name and a non-null
 * object, and if that object implements Level, its API level must be high enough. Names that
 * SpecialLevel.convert recognises are checked against that special level's threshold. All other
 * names are compared with the level in the @API annotation on the injection's object class.
 */
package com.fr.plugin.injectable;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.Level;
import com.fr.stable.fun.mark.API;

@SuppressWarnings("unchecked")
public abstract class PluginInjectionValidator {

    public static boolean validate(PluginSingleInjection injection) {
        if (injection == null) {
            return false;
        }

        return !StringUtils.isBlank(injection.getName()) && injection.getObject() != null ? injection.getObject() != null &&
                validateLevel(injection) : false;
    }

    public static boolean validateLevel(PluginSingleInjection injection) {
        Object injectionObject = injection.getObject();
        // Objects that are not a Level pass without any level check.
        return !(injectionObject instanceof Level)
                || validateLevel(injection.getName(), (Level) injectionObject, injection.getObjectClass());
    }

    private static boolean validateLevel(String name, Level level, Class clazz) {
        if (isStandard(name)) {
            return validateStandardLevel(level, clazz);
        } else {
            return validateSpecificLevel(name, level);
        }
    }

    private static boolean isStandard(String name) {
        return SpecialLevel.convert(name) == null;
    }

    private static boolean validateSpecificLevel(String name, Level level) {
        SpecialLevel specialLevel = SpecialLevel.convert(name);
        return specialLevel == null || specialLevel.getCurrentLevel() <= level.currentAPILevel();
    }

    private static boolean validateStandardLevel(Level level, Class clazz) {
        API api = (API) clazz.getAnnotation(API.class);
        // A class without @API is rejected; with currentAPILevel 3, an api.level of 2 or 3 passes
        // and 4 fails.
        return api != null && level.currentAPILevel() >= api.level();
    }
}
