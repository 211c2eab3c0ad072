/*
 * Stand-in for the WebView's page engine, which Robolectric does not run: it loads a gateway page,
 * submits one of its forms as a person would, and returns the JSON text that the result page hands
 * to the LornelixSdk JavaScript interface.
 */
package gateway;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PageDriver {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private PageDriver() {
    }

    /** Submits form number {@code form} (0 pays or confirms, 1 cancels) of the page with the given fields. */
    public static String submit(String pageUrl, int form, String fields) throws IOException, InterruptedException {
        String page = CLIENT.send(HttpRequest.newBuilder(URI.create(pageUrl)).build(), HttpResponse.BodyHandlers.ofString()).body();
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        for (int i = 0; i <= form; i++) {
            if (!action.find()) {
                throw new IOException("no form " + form + " on " + pageUrl + ": " + page);
            }
        }
        HttpRequest post = HttpRequest.newBuilder(URI.create(pageUrl).resolve(action.group(1)))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(fields)).build();
        String result = CLIENT.send(post, HttpResponse.BodyHandlers.ofString()).body();
        // A WebView would run this script and call the interface itself; here no script runs, and
        // the JSON argument of the first LornelixSdk call is cut out of the page text and
        // returned.
        Matcher call = Pattern.compile("LornelixSdk\\.\\w+\\('(.*)'\\)").matcher(result);
        if (!call.find()) {
            throw new IOException("no LornelixSdk call in " + result);
        }
        return call.group(1);
    }
}
