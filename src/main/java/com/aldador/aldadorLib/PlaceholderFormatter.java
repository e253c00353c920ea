/*
 * Fills numbered placeholders written as "%1" or "%(1)" in template order. The counter is static,
 * so it is shared by every instance: each withArg builds a new formatter but continues the count.
 * The count is set to zero only by the resetting constructor or by unescape, which also turns "%%"
 * into "%".
 */
package com.aldador.aldadorLib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceholderFormatter {
    private String template;
    public static int placeholderIndex = 0;
	void resetIndex()
	{
		placeholderIndex = 0;
	}
    public PlaceholderFormatter(String template, boolean resetIndex) {
        this.template = template;
		if (resetIndex){
			resetIndex();
		}
    }
    public PlaceholderFormatter(String template) {
        this.template = template;
    }
	
    /**
     * With the counter at 0, "a %1 b %(2)" gets its "%1" replaced and the counter becomes 1; the
     * next call finds no "%2" and uses the bracketed form. The counter advances even if neither
     * form is present.
     */
    public String replaceNext(String value) {
        int idx = placeholderIndex + 1;
        String phs = "%" + idx;
        if (!template.contains(phs)) {
            phs = StringRes.format("%%(%d)", idx);
        }
        // "%1" must not match the start of "%10"; "%(1)" is closed by its bracket.
        String res = template.replaceAll(Pattern.quote(phs) + (phs.endsWith(")") ? "" : "(?!\\d)"),
                Matcher.quoteReplacement(value));
        placeholderIndex = idx;
        return res;
    }
    public PlaceholderFormatter withArg(String arg) {
        return new PlaceholderFormatter(replaceNext(arg));
    }
    /**
     * The count is not reset here, so it continues from wherever earlier calls left it until
     * unescape zeroes it.
     */
    public String fillArgs(Object...args) {
        PlaceholderFormatter input = new PlaceholderFormatter(this.template);
        for (Object arg : args) {
            input = input.withArg("" + arg);
        }
        return input.unescape();
    }
    public String unescape() {
        placeholderIndex = 0;
        return this.template.replace("%%", "%");
    }

    public String replacePlaceholder(String placeholder, String value) {
        return template.replace(placeholder, value);
    }
}
