/*
 * Sends one HTTP request to a URL and discards the result, tagging the thread's network traffic
 * while it runs.
 */
package app.net;

import android.net.TrafficStats;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class UrlPinger
{
    public static final void ping(String oneUrl)
    {
        // Malformed URLs, I/O failures and runtime exceptions are all caught here, so callers
        // never see them.
        try {
            // The tag attributes this thread's sockets in traffic statistics; the outer finally
            // clears it on every path.
            TrafficStats.setThreadStatsTag(263);

            URL myurl = new URL(oneUrl);
            HttpURLConnection con = (HttpURLConnection) myurl.openConnection();

            try {
                // Reading the response code is what performs the request; the connection is
                // disconnected afterwards even if this throws.
                int responseCode = con.getResponseCode();

                if ((responseCode < 200) || (responseCode >= 300)) {
                    StringBuilder sb = new StringBuilder(65 + String.valueOf(oneUrl).length());
                }
            } finally {
                con.disconnect();
            }
        } catch (IndexOutOfBoundsException index) {
            StringBuilder sb = new StringBuilder(32 + String.valueOf(oneUrl).length() + String.valueOf(index.getMessage()).length());
        } catch (IOException | RuntimeException exception) {
            StringBuilder sb = new StringBuilder(27 + String.valueOf(oneUrl).length() + String.valueOf(exception.getMessage()).length());
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
    }
}
