/*
 * Builds a PluginView from a plugin's JSON description. readFromJson copies selected keys into a
 * new private DefaultPluginView through its setters and returns it typed as the PluginView
 * interface, so callers read it through getters. Besides plain getters, the view answers two
 * version questions: on each call it parses its env-version text into a version interval and tests
 * it against either the environment version 8 constant or the running environment version.
 */
package com.fr.plugin.view;

import com.fr.json.JSONObject;
import com.fr.plugin.basic.version.Version;
import com.fr.plugin.basic.version.VersionIntervalFactory;

public abstract class PluginViewReader {

    /**
     * Reads ten keys with optString and optBoolean, so an absent key does not throw. Each key must
     * match the JSON producer's spelling exactly; note that requiredJarTime is camel case while
     * the others are hyphenated. md5Key, price and hidden are not read here, so views built by
     * this method return null, null and false for them. Each call builds a fresh object and
     * nothing is cached.
     */
    public static PluginView readFromJson(JSONObject jo) {
        DefaultPluginView view = new DefaultPluginView();

        view.setId(jo.optString("id"));
        view.setName(jo.optString("name"));
        view.setVersion(jo.optString("version"));
        view.setEnvVersion(jo.optString("env-version"));
        view.setVendor(jo.optString("vendor"));
        view.setMainPackage(jo.optString("main-package"));
        view.setDescription(jo.optString("description"));
        view.setChangeNotes(jo.optString("change-notes"));
        view.setRequiredJarTime(jo.optString("requiredJarTime"));
        view.setActive(jo.optBoolean("active"));
        return view;
    }

    /**
     * Plain holder behind the PluginView interface. Because it is private, it is created only
     * inside PluginViewReader, and readFromJson is the shown caller of its setters.
     */
    private static class DefaultPluginView implements PluginView {
        private String id;
        private String version;
        private String name;
        private String envVersion;
        private String requiredJarTime;
        private String md5Key;
        private String price;
        private String vendor;
        private String description;
        private String changeNotes;
        private boolean active;
        private boolean hidden;
        private String mainPackage;

        public String getID() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        public String getEnvVersion() {
            return envVersion;
        }

        public String getRequiredJarTime() {
            return requiredJarTime;
        }

        public String getMd5Key() {
            return md5Key;
        }

        public String getPrice() {
            return price;
        }

        public String getVendor() {
            return vendor;
        }

        public String getDescription() {
            return description;
        }

        public String getChangeNotes() {
            return changeNotes;
        }

        public String getMainPackage() {
            return mainPackage;
        }

        public boolean isActive() {
            return active;
        }

        public boolean isHidden() {
            return hidden;
        }

        /**
         * Re-parses env-version on every call. Returns true when the declared interval includes
         * the version given by Version.getEnvVersion8.
         */
        @Override
        public boolean needCompat() {
            return VersionIntervalFactory.create(this.getEnvVersion()).contain(Version.getEnvVersion8());
        }

        /**
         * Uses the same parse as needCompat but tests it against Version.currentEnvVersion, so the
         * answer follows the running environment rather than a fixed version.
         */
        @Override
        public boolean supportCurrentFRVersion() {
            return VersionIntervalFactory.create(this.getEnvVersion()).contain(Version.currentEnvVersion());
        }

        private void setId(String id) {
            this.id = id;
        }

        private void setVersion(String version) {
            this.version = version;
        }

        private void setName(String name) {
            this.name = name;
        }

        private void setEnvVersion(String envVersion) {
            this.envVersion = envVersion;
        }

        private void setRequiredJarTime(String requiredJarTime) {
            this.requiredJarTime = requiredJarTime;
        }

        private void setMd5Key(String md5Key) {
            this.md5Key = md5Key;
        }

        private void setPrice(String price) {
            this.price = price;
        }

        private void setVendor(String vendor) {
            this.vendor = vendor;
        }

        private void setDescription(String description) {
            this.description = description;
        }

        private void setChangeNotes(String changeNotes) {
            this.changeNotes = changeNotes;
        }

        private void setActive(boolean active) {
            this.active = active;
        }

        private void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setMainPackage(String mainPackage) {
            this.mainPackage = mainPackage;
        }
    }
}
