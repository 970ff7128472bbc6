/*
 * Static, stateless helpers for display text and one network call: spans that highlight or resize
 * parts of a text, formatting of dates, byte sizes, play times and percentages, picking words by
 * position, tag stripping, and a blocking HTTP request that returns the response body.
 */
package app.media;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static text, number and network helpers shared by the screens.
 */
public class DisplayUtils {

    /**
     * The whole text with span and relativeSize applied to the first occurrence of part.
     */
    public static Spannable createSpannedText(String text, String part, float relativeSize, Object span) {
        SpannableString spannable = new SpannableString(text);
        // Only the first match is styled. When part is absent, the text comes back with no spans.
        int start = text.indexOf(part);
        if (start >= 0) {
            int end = start + part.length();
            spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(relativeSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static String formatDate(Context context, long unixSeconds, String pattern) {
        // Seconds are scaled to the milliseconds Date expects, and the pattern is applied in the
        // default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(unixSeconds * 1000));
    }

    public static double percentOf(double percent, double value) {
        // Example: percentOf(25, 80) is 80 * 25 / 100 = 20.
        return value * percent / 100.0;
    }

    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // The unit is the power of 1024 at or below bytes. For example, 1536 gives a log ratio of
        // about 1.06, so unit 1, 1536 / 1024 = 1.5 and the letter at index 0, giving "1.5 KB".
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    public static double progressPercent(long done, long total) {
        // A total of zero or less gives 0 instead of dividing. For example, 50 of 200 gives 25.0.
        return total > 0 ? done * 100.0 / total : 0;
    }

    public static String formatTime(long ms) {
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s, shown as "62:05", and
        // Locale.US keeps the digits ASCII.
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Marks every occurrence of each space-separated word of words in the given colour.
     */
    public static Spannable highlight(String text, String words, String color) {
        SpannableString spannable = new SpannableString(text);
        if (words == null) {
            return spannable;
        }
        for (String word : words.trim().split("\\s+")) {
            // A blank words string leaves one empty word, which starts at -1 so the loop never
            // runs; otherwise indexOf of an empty string would match the same index forever. Each
            // search resumes after the previous match, so overlapping matches are skipped: "aa" in
            // "aaa" marks only the first two letters.
            for (int start = word.isEmpty() ? -1 : text.indexOf(word); start >= 0; start = text.indexOf(word, start + word.length())) {
                // A new span is made for each match, because setting one span object again on a
                // SpannableString moves it instead of adding a second copy.
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, start + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * The words of text at the comma-separated 1-based positions, joined by spaces.
     */
    public static String getHighlightWords(String text, String positions) {
        String[] textWords = text.trim().split("\\s+");
        StringBuilder result = new StringBuilder();
        for (String position : positions.split(",")) {
            // Positions are 1-based and trimmed before parsing. For example, "3,1,9" on "a b c"
            // gives indices 2, 0 and 8; 8 is out of range and skipped, so the result is "c a".
            int index = Integer.parseInt(position.trim()) - 1;
            if (index >= 0 && index < textWords.length) {
                result.append(result.length() > 0 ? " " : "").append(textWords[index]);
            }
        }
        return result.toString();
    }

    public static String stripHtml(String html) {
        // Drops every run from '<' to the next '>' and then trims, so "<b>Hi</b> " gives "Hi".
        return html == null ? "" : html.replaceAll("<[^>]*>", "").trim();
    }

    /**
     * Sends body as JSON and returns the response text, or null on any failure.
     */
    public static String sendRequest(String method, String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                // The body must be written before getResponseCode, which is the call that
                // completes the request.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    response.write(buffer, 0, read);
                }
            }
            return response.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValid(String id) {
        // A whitespace-only id counts as invalid, just like a null or empty one.
        return id != null && !id.trim().isEmpty();
    }
}
