/*
 * Compiles one Java source text with the system Java compiler and reports errors in a
 * JavaCompileInfo. The public type name and package, found by regex, decide where the source is
 * written in a temporary folder, because javac expects a public type in a file of its own name
 * under its package path. Class files go to the folder chosen by outputFolder. The temporary
 * source folder is deleted whatever the outcome.
 */
package com.fr.dav;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles the Java source of a user class (a custom function, a data source class) with the
 * JDK's compiler into the env's classes folder, where the program loads it from.
 */
public class CompileHelper {

    /**
     * MULTILINE makes ^ match at each line start, so a package declaration on its own line is
     * found anywhere in the text.
     */
    private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
    /**
     * The first match supplies the file name: "public final class MyFunc" gives MyFunc.java.
     */
    private static final Pattern CLASS = Pattern.compile("public\\s+(?:final\\s+|abstract\\s+)*(?:class|interface|enum)\\s+(\\w+)");

    private CompileHelper() {
    }

    public static JavaCompileInfo compile(String code) throws IOException {
        JavaCompileInfo info = new JavaCompileInfo();
        Matcher classMatcher = CLASS.matcher(code);
        if (!classMatcher.find()) {
            info.addError("No public class found in the source.");
            return info;
        }
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // ToolProvider returns null when the running Java has no compiler, so that case is
        // reported as an error rather than thrown.
        if (compiler == null) {
            info.addError("No Java compiler is available (the program runs on a JRE).");
            return info;
        }
        Matcher packageMatcher = PACKAGE.matcher(code);
        // Package a.b.c becomes the path a/b/c on Unix; with no package the file sits directly in
        // the temporary root.
        String packagePath = packageMatcher.find() ? packageMatcher.group(1).replace('.', File.separatorChar) : "";

        File sourceRoot = Files.createTempDirectory("fr-compile").toFile();
        try {
            File source = new File(StableUtils.pathJoin(sourceRoot.getAbsolutePath(), packagePath, classMatcher.group(1) + ".java"));
            // The package folders must exist before Files.write, which does not create parent
            // folders.
            source.getParentFile().mkdirs();
            Files.write(source.toPath(), code.getBytes(StandardCharsets.UTF_8));

            File output = outputFolder();
            output.mkdirs();
            DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
            StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8);
            try {
                // The output folder is also on the classpath, so the source can use classes
                // compiled there earlier; UTF-8 matches how the source bytes were written.
                Iterable<String> options = Arrays.asList("-d", output.getAbsolutePath(),
                        "-classpath", System.getProperty("java.class.path") + File.pathSeparator + output.getAbsolutePath(),
                        "-encoding", "UTF-8");
                // The boolean result of call is not used; success is judged only by the collected
                // diagnostics.
                compiler.getTask(null, fileManager, diagnostics, options, null,
                        fileManager.getJavaFileObjects(source)).call();
            } finally {
                fileManager.close();
            }
            for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
                // Only ERROR diagnostics are recorded, each as "line N: message" in the default
                // locale; warnings are dropped.
                if (d.getKind() == Diagnostic.Kind.ERROR) {
                    info.addError("line " + d.getLineNumber() + ": " + d.getMessage(Locale.getDefault()));
                }
            }
        } finally {
            StableUtils.deleteFile(sourceRoot);
        }
        return info;
    }

    /**
     * The env's classes folder (WEB-INF/classes); without an env, a temporary folder.
     */
    private static File outputFolder() throws IOException {
        Env env = FRContext.getCurrentEnv();
        if (env != null && env.getPath() != null) {
            return new File(StableUtils.pathJoin(env.getPath(), "classes"));
        }
        // Without an env path, the classes go to a fresh temporary folder created on each call.
        return Files.createTempDirectory("fr-classes").toFile();
    }
}
