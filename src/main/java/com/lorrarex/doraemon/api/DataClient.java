package com.lorrarex.doraemon.api;

import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.api.model.Media;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.api.model.request.SendSubject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The one client of the backend REST API, and the upload of pictures to the media storage.
 */
public class DataClient {

    public static final DataService api = new RestAdapter.Builder()
            .setEndpoint(JupiterApplication.getAppContext().getString(R.string.api_endpoint))
            .build()
            .create(DataService.class);

    /**
     * Posts a card. With a picture, the file is uploaded first with a media token and the card
     * names the stored key. The callback runs on the main thread.
     */
    public static void postSubject(String udid, LatLon latLon, String text, String picturePath,
                                   Media.Type mediaType, Long topicId, Callback<Subject> callback) {
        if (TextUtils.isEmpty(picturePath)) {
            api.sendSubject(new SendSubject(latLon, text, null, null, null, topicId), callback);
            return;
        }
        api.getMediaToken(udid, mediaType)
                .map(token -> new SendSubject(latLon, text, upload(picturePath, token.getToken()),
                        mediaType, token.getExtras(), topicId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sendSubject -> api.sendSubject(sendSubject, callback),
                        error -> callback.failure((RetrofitError) error));
    }

    /**
     * Sends the file's bytes to the media storage and returns the key it was stored under.
     */
    private static String upload(String path, String token) {
        String url = JupiterApplication.getAppContext().getString(R.string.media_upload_url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?token="
                    + URLEncoder.encode(token, "UTF-8")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                return new JsonParser().parse(reader).getAsJsonObject().get("key").getAsString();
            }
        } catch (IOException e) {
            throw RetrofitError.networkError(url, e);
        }
    }
}
