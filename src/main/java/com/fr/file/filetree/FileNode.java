package com.fr.file.filetree;

/**
 * A file or folder of the env, by its path relative to the env folder.
 */
public class FileNode {

    private final String envPath;
    private final boolean directory;

    public FileNode(String envPath, boolean isDir) {
        this.envPath = envPath;
        this.directory = isDir;
    }

    public String getEnvPath() {
        return envPath;
    }

    /**
     * @return the last part of the path
     */
    public String getName() {
        if (envPath == null) {
            return null;
        }
        // Backslashes become slashes, so "a\\b.cpt" and "a/b.cpt" both name "b.cpt".
        String path = envPath.replace('\\', '/');
        // Trailing slashes are dropped, so "a/b/" names "b"; the length check keeps a lone "/",
        // which then names "".
        while (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * @param type an extension without the dot, e.g. "cpt"; compared ignoring case
     * @return whether this is a file with that extension
     */
    public boolean isFileType(String type) {
        // Folders never match; "a/Report.CPT" matches "cpt". type must not be null.
        return !directory && getName() != null && getName().toLowerCase().endsWith("." + type.toLowerCase());
    }
}
