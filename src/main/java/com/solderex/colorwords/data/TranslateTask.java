/*
 * Sends a text and a language direction to a translation service and hands the answer to
 * AddWordActivity. The activity's progress bar is shown before the request and hidden when it
 * ends. The response is parsed as JSON even when it comes from an error status, and its code field
 * chooses between filling in the translation, a direction-not-supported toast and a generic
 * cannot-be-translated toast.
 */
package com.solderex.colorwords.data;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solderex.colorwords.R;
import com.solderex.colorwords.activity.AddWordActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateTask extends AsyncTask<Object, Void, String> {
    private AddWordActivity activity;
    private NetworkFetcher networkFetcher;

    public TranslateTask(AddWordActivity activity, NetworkFetcher networkFetcher) {
        this.activity = activity;
        this.networkFetcher = networkFetcher;
    }

    @Override
    protected String doInBackground(Object... params) {
        // params[0] must be the String to translate and params[1] the lang value; a non-String
        // first element fails the cast.
        String apiKey = "YOUR_TRANSLATE_API_KEY";
        // The text is URL-encoded with Uri.encode, while the lang parameter is inserted unencoded.
        // The system property translate.url points the request at another service address.
        String urlString = String.format(System.getProperty("translate.url", "https://translate.yandex.net/api/v1.5/tr.json/translate") +
                "?key=%s&text=%s&lang=%s", apiKey, Uri.encode((String) params[0]), params[1]);

        return networkFetcher.downloadText(urlString);
    }

    @Override
    protected void onPreExecute() {
        activity.getProgressBar().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(String response) {
        activity.getProgressBar().setVisibility(View.GONE);

        // Null means downloadText hit an I/O error; an empty body is reported the same way, as a
        // connection failure.
        if (response == null || response.length() <= 0) {
            Toast.makeText(activity, activity.getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jsonResponse = new JSONObject(response);
            int code = jsonResponse.getInt("code");

            switch (code) {
                case 200:
                    JSONArray text = jsonResponse.getJSONArray("text");
                    // Only the first translation is used; an empty array leaves the field
                    // unchanged and shows no message.
                    if(text.length() > 0) {
                        activity.setTranslationText(text.getString(0));
                    }
                    break;
                case 501:
                    Toast.makeText(activity, activity.getString(R.string.translation_direction_not_supported),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(activity, activity.getString(R.string.cannot_be_translated),
                            Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // A body with no integer code, or a 200 answer with no text array, ends up here.
            Log.e(TranslateTask.class.getSimpleName(), e.getMessage(), e);
            Toast.makeText(activity, activity.getString(R.string.general_error),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
