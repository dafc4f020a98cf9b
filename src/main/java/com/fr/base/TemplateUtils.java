package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Renders texts with "${...}" place holders: each is replaced by the value of the name or formula
 * inside it; a name nobody knows gives an empty text. A place holder with nothing inside stays as it is.
 */
public class TemplateUtils {

    private TemplateUtils() {
    }

    /**
     * @throws UtilEvalError when a place holder holds no formula
     */
    public static String render(String template, CalculatorProvider calculator) throws UtilEvalError {
        if (template == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Matcher matcher = ParameterProvider.PARAMETERPATTERN.matcher(template);
        int last = 0;
        while (matcher.find()) {
            // This strips "${" and "}", e.g. "${a}" gives "a".
            String inside = matcher.group().substring(2, matcher.group().length() - 1);
            sb.append(template, last, matcher.start());
            // A blank inside, e.g. "${ }", is copied back unchanged rather than evaluated.
            if (inside.trim().length() == 0) {
                sb.append(matcher.group());
            } else {
                Object value = calculator.eval(inside);
                // An unknown name evaluates to ERROR_NAME and is written as empty text; any other
                // value goes through objectToString.
                sb.append(value == Primitive.ERROR_NAME ? "" : GeneralUtils.objectToString(value));
            }
            last = matcher.end();
        }
        // This appends the text after the last place holder, or the whole template when none
        // matched.
        return sb.append(template.substring(last)).toString();
    }

    /**
     * @param map the names the place holders may use
     */
    static String renderWithMap(String template, Map map) throws IOException {
        Calculator calculator = Calculator.createCalculator();
        // A null map adds no name space, so only names the calculator already knows resolve.
        if (map != null) {
            calculator.pushNameSpace(ParameterMapNameSpace.create(map));
        }
        try {
            return render(template, calculator);
        } catch (UtilEvalError e) {
            // Evaluation errors become an IOException, so every entry point throws one checked
            // type.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * @param resourcePath a template on the class path
     */
    public static String renderTemplate(String resourcePath, Map map) throws IOException {
        InputStream in = IOUtils.readResource(resourcePath);
        if (in == null) {
            throw new IOException("No template " + resourcePath);
        }
        try {
            return renderWithMap(IOUtils.inputStream2String(in, "UTF-8"), map);
        } finally {
            // The stream is closed even when rendering fails.
            in.close();
        }
    }

    /**
     * Writes the rendered text of the reader, with the names the calculator knows without a map.
     */
    public static void dealWithTemplate(Reader reader, Writer writer) throws IOException {
        writer.write(renderWithMap(read(reader), null));
    }

    public static void dealWithTemplate(InputStream in, String charset, Writer writer, Map map) throws IOException {
        try {
            writer.write(renderWithMap(read(new InputStreamReader(in, charset)), map));
        } finally {
            // The caller's stream is closed in every case, while the writer is left open.
            in.close();
        }
    }

    /**
     * @param resourcePath a template on the class path
     */
    public static void dealWithTemplate(String resourcePath, Writer writer, Map map) throws IOException {
        writer.write(renderTemplate(resourcePath, map));
    }

    private static String read(Reader reader) throws IOException {
        StringWriter text = new StringWriter();
        IOUtils.copyCharTo(reader, text);
        return text.toString();
    }
}
