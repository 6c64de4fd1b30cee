/*
 * Fetches text over HTTP GET and runs caller work off the main thread. fetchText reads the whole
 * body of a 200 response through FileUtils and returns null for any other status. fetchAsync wraps
 * a Callback in an AsyncTask: call runs on a background thread, and its result goes to accept on
 * the main thread.
 */
package com.evdavex.stable.web;

import android.os.AsyncTask;

import com.evdavex.stable.util2.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFetcher {

    public static String fetchText(String url) throws IOException {
        String result = null;
        InputStream inputStream = openStream(url);
        if (inputStream != null) {
            result = FileUtils.readStream(inputStream);
            FileUtils.closeQuietly(inputStream);
        }
        return result;
    }

    public static void fetchAsync(Callback callback) {
        FetchTask fetch = FetchTask.create(callback);
        // AsyncTask expects execute on the main thread and allows it once per task, so a new task
        // is created for each call.
        fetch.execute();
    }

    public static InputStream openStream(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        // getResponseCode performs the request and blocks, and Android throws
        // NetworkOnMainThreadException if this runs on the main thread.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return connection.getInputStream();
        } else {
            return null;
        }
    }

    private static class FetchTask<T> extends AsyncTask<T, T, T> {

        private Callback callback;

        FetchTask(Callback callback) {
            this.callback = callback;
        }

        static FetchTask create(Callback callback) {
            return new FetchTask(callback);
        }

        @Override
        protected T doInBackground(T... params) {
            if (callback != null) {
                return (T) callback.call();
            }
            return null;
        }

        @Override
        protected void onPostExecute(T t) {
            if (callback != null)
                callback.accept(t);
        }

        @Override
        protected void onCancelled() {

        }
    }

    public interface Callback<T> {

        T call();

        void accept(T result);
    }

}
