/*
 * Provides a small HTTP client: a reusable query-string builder, plain GET reads, and POST
 * requests whose UTF-8 response is returned as one string. The query helpers share one
 * Uri.Builder, so resetQuery must run before addQueryParam or buildQuery.
 */
package app.config2;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpHelper {
    /**
     * Null until resetQuery is first called; each resetQuery discards any parameters added so far.
     */
    private Uri.Builder queryBuilder;

    public void addQueryParam(String key, String value) {
        this.queryBuilder.appendQueryParameter(key, value);
    }

    public String buildQuery() {
        // Returns the percent-encoded query without a leading '?', e.g. key "q" with value "a b"
        // gives "q=a%20b".
        return this.queryBuilder.build().getEncodedQuery();
    }

    public InputStream openStream(String urlStr) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        return conn.getInputStream();
    }

    public String readText(String urlStr) throws IOException {
        // readLine drops line terminators, so a two-line body "a" then "b" comes back as "ab";
        // bytes are decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(openStream(urlStr)));
        StringBuilder sb = new StringBuilder();
        while (true) {
            String line = reader.readLine();
            if (line != null) {
                sb.append(line);
            } else {
                reader.close();
                return sb.toString();
            }
        }
    }

    public void resetQuery() {
        this.queryBuilder = new Uri.Builder();
    }

    public String post(String urlStr) throws IOException {
        // A null body skips writing entirely, so the POST is sent with no request content.
        return postBody(urlStr, null);
    }

    public String postBody(String urlStr, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        if (body != null) {
            OutputStreamWriter writer = null;
            try {
                writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(body);
                writer.flush();
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }
        StringBuilder responseText = new StringBuilder();
        // Only status 200 counts as success; any other code, including other 2xx codes,
        // disconnects and throws with the code in the message.
        int status = conn.getResponseCode();
        if (status != 200) {
            conn.disconnect();
            throw new IOException("HttpStatus = " + status);
        }
        InputStream is = conn.getInputStream();
        // The Content-Encoding header names a compression scheme, not a charset; a gzip body is
        // decompressed, and the text is read as UTF-8.
        if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
            is = new GZIPInputStream(is);
        }
        String encoding = "UTF-8";
        InputStreamReader isReader = new InputStreamReader(is, encoding);
        BufferedReader reader = new BufferedReader(isReader);
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            responseText.append(line);
        }
        reader.close();
        isReader.close();
        is.close();
        conn.disconnect();
        return responseText.toString();
    }
}
