/*
 * Posts a list of FormEntry pairs as a URL-encoded form and reports the outcome through a
 * ResultCallback. doInBackground runs off the main thread and calls post() up to tries times,
 * stopping at the first answer and keeping the last IOException in error. post() never returns
 * null, so a null result always means every attempt failed. onPostExecute runs on the main thread
 * and reads that result and error. On success it may first empty the shared entries list, then
 * calls onSuccess; otherwise it logs and calls onFailure.
 */
package app.forms;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts the entries as a url-encoded form to Endpoints.baseUrl + action, making up to tries
 * attempts, and hands the answer's body or the last failure to the callback.
 */
public class FormSubmitTask extends AsyncTask<Void, Void, String> {
    public Context context;
    public String action;
    public int tries;
    /**
     * Called on the main thread from onPostExecute, never from the background thread.
     */
    public ResultCallback<String> callback;
    public String tag;
    public List<FormEntry> entries;
    /**
     * A Boolean rather than a boolean, so null is possible; only TRUE clears, and null counts as
     * false.
     */
    public Boolean clearEntries;
    /**
     * Holds the failure from the most recent failed attempt and is read later in onPostExecute.
     */
    public Exception error;

    public FormSubmitTask(Context context, String action, int tries, ResultCallback<String> callback,
                          String tag, List<FormEntry> entries, Boolean clearEntries) {
        this.context = context;
        this.action = action;
        this.tries = tries;
        this.callback = callback;
        this.tag = tag;
        this.entries = entries;
        this.clearEntries = clearEntries;
    }

    @Override
    protected String doInBackground(Void... params) {
        // With tries 3, two IOExceptions and then an answer, the answer is returned. error still
        // holds the second failure, but nothing reads it once the result is non-null. With tries 0
        // or less the loop never runs, so onFailure receives a null error.
        for (int attempt = 0; attempt < tries; attempt++) {
            try {
                return post();
            } catch (IOException e) {
                error = e;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            Log.w(tag, "Submitting " + action + " failed", error);
            callback.onFailure(error);
            return;
        }
        // Clearing happens before onSuccess, so the callback sees an empty list. This is the
        // caller's own list object, not a copy.
        if (Boolean.TRUE.equals(clearEntries)) {
            entries.clear();
        }
        callback.onSuccess(result);
    }

    private String post() throws IOException {
        StringBuilder body = new StringBuilder();
        for (FormEntry entry : entries) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.key, "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.value, "UTF-8"));
        }
        // The byte count is needed up front for the fixed-length mode set below.
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection =
                (HttpURLConnection) new URL(FormApiClient.Endpoints.baseUrl + action).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length of exactly bytes.length instead of chunking. It must be set
            // before getOutputStream is called.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // The error stream can be null when the server sent no body; read() turns that into
            // "".
            String answer = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                // A non-2xx answer becomes an IOException, so it counts as a failed attempt and is
                // retried. A 400 with body "no fields" gives the message "HTTP 400: no fields".
                throw new IOException("HTTP " + status + ": " + answer);
            }
            return answer;
        } finally {
            // Runs after every attempt, whether it succeeded or threw.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // Try-with-resources closes the given stream even if reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes the whole body as UTF-8 only after all bytes are collected, so multibyte
            // characters split across 4096-byte reads stay intact.
            return out.toString("UTF-8");
        }
    }
}
