package reco;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the words of a resource's recognition index (the service's recoIndex XML, where each
 * candidate word is a {@code <t w="...">word</t>} element) as one space-separated keyword string.
 */
public final class TextExtractor {
    private static final Pattern WORD = Pattern.compile("<t\\b[^>]*>([^<]*)</t>");

    private TextExtractor() {
    }

    /** The distinct words in document order, or null when there are none. */
    public static String extractText(BufferedReader reader) throws IOException {
        StringBuilder xml = new StringBuilder();
        char[] buffer = new char[2048];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            xml.append(buffer, 0, read);
        }
        Set<String> words = new LinkedHashSet<>();
        Matcher matcher = WORD.matcher(xml);
        while (matcher.find()) {
            String word = matcher.group(1).trim();
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words.isEmpty() ? null : String.join(" ", words);
    }
}
