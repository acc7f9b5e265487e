/*
 * Runs a regex once over a text and returns its capture groups as an array.
 */
package common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * The groups of the first match, index 0 the whole match. With no match every entry is null.
     */
    public static String[] match(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // The size comes from the pattern, not the match, so the array always has groupCount + 1
        // entries. For example, "(a)(b)" always gives three entries.
        String[] groups = new String[matcher.groupCount() + 1];
        if (matcher.find()) {
            for (int i = 0; i < groups.length; i++) {
                groups[i] = matcher.group(i);
            }
        }
        return groups;
    }
}
