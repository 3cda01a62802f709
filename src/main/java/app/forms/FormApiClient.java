/*
 * Starts form submissions in the background. Each submit method builds a FormSubmitTask from the
 * stored Context, an action suffix from Endpoints and the shared static entry list. The task runs
 * on AsyncTask's thread pool, so several submissions can run at once. Results come back through
 * the caller's ResultCallback.
 */
package app.forms;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class FormApiClient {

    public static FormApiClient sharedInstance;
    /**
     * Static, so every instance hands this same list to its tasks; callers fill it with
     * createEntry results before submitting.
     */
    public static List<FormEntry> entries = new ArrayList<>();
    public Context context;

    public FormApiClient(Context context) {
        this.context = context;
    }

    public static FormEntry createEntry(String key, String value) {
        return new FormEntry(key, value);
    }

    public void submitDns(ResultCallback<String> callback){
        new FormSubmitTask(context, Endpoints.dnsAction, 1,callback,"Form", entries,Boolean.FALSE)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void submitNote(ResultCallback<String> callback){
        new FormSubmitTask(context, Endpoints.noteAction, 1,callback,"Form", entries,Boolean.FALSE)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Public non-final statics, so any caller can reassign them at runtime.
     */
    public static class Endpoints {

        public static String baseUrl = "https://backend.example/service/";
        public static String dnsAction = "?action=dns";
        public static String noteAction = "?action=note";
        public static String vpnAction = "vpn";
        public static String rateAction = "rate";
        public static String updateAction = "update";


    }
}
