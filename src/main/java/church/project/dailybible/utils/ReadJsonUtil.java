/*
 * Fetches a URL on a background AsyncTask, parses the body as a JSON object and passes the string
 * stored under one key to a callback on the main thread. readStringFromUrlWithKey creates and
 * starts a new task for each call, since an AsyncTask instance can run only once. doInBackground
 * downloads the body, and onPostExecute parses it and calls the delegate. The value passed is null
 * when the request, the parse or the key lookup fails.
 */
package church.project.dailybible.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadJsonUtil {

    public static void readStringFromUrlWithKey(Context context, String url, String key, ReadJsonUtilDelegate readJsonUtilDelegate){
        new GetJSONValueAsyncTask(context, url, key, readJsonUtilDelegate).execute();
    }

    public interface ReadJsonUtilDelegate{
        /**
         * Receives the looked-up value or null. A JSONException it throws is caught and printed by
         * the task.
         */
        void returnJSONValueFromURL(String value) throws JSONException;
    }

    public static class GetJSONValueAsyncTask extends AsyncTask<Void, Void, String>{

        private ReadJsonUtilDelegate mReadJsonUtilDelegate;
        private Context mContext;
        private String mUrl;
        private String mKey;

        public GetJSONValueAsyncTask(Context context, String url, String key, ReadJsonUtilDelegate readJsonUtilDelegate){
            this.mContext = context;
            this.mUrl = url;
            this.mKey = key;
            this.mReadJsonUtilDelegate = readJsonUtilDelegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return getJSON(mUrl);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            String value = null;
            if (json != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    value = jsonObject.getString(mKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                mReadJsonUtilDelegate.returnJSONValueFromURL(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the body for status 200 or 201, null for any other status, and the exception's
         * toString when opening, connecting or reading throws. Once a connection has been opened,
         * finally disconnects it on every path.
         */
        private String getJSON(String url) {
            HttpURLConnection connection = null;

            try {
                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                connection.connect();

                int status = connection.getResponseCode();

                switch (status) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        BufferedReader br =
                                new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder sb = new StringBuilder();

                        String line;
                        // readLine drops line terminators, so a "\n" is appended to every line,
                        // including the last.
                        while ((line = br.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        br.close();

                        return sb.toString();
                }

            } catch (Exception ex) {
                return ex.toString();
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception ex) {
                    }
                }
            }
            return null;
        }
    }
}
