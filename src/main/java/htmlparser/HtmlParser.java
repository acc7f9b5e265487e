/*
 * Turns an HTML string into a jsoup Document that can be queried.
 */
package htmlparser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlParser {

    public static Document parse(String html) {
        return Jsoup.parse(html);
    }
}
