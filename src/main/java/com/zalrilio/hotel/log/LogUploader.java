package com.zalrilio.hotel.log;

import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.LogUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the log file to the server: POST {@code <address>/LOG}, multipart/form-data with the
 * file in the part "file", where address is the preference SP_NET_SETTING_IP (scheme adjusted by
 * DataUtils.withPreferredScheme). The server answers "1" when it has kept the file.
 */
public class LogUploader {

    /**
     * Blocks until the server answers, so it must not run on the UI thread.
     *
     * @return the server's reply, "1" on success; null when the server could not be reached
     */
    public static String upload(String dir, String fileName) {
        File file = new File(dir + fileName);
        String address = DataUtils.withPreferredScheme(
                TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_IP", ""));
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName,
                        RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), file))
                .build();
        try {
            Request request = new Request.Builder().url(address + "/LOG").post(body).build();
            Response response = new OkHttpClient().newCall(request).execute();
            try {
                return response.isSuccessful() ? response.body().string().trim() : null;
            } finally {
                response.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.error("LogUploader", e);
            return null;
        }
    }
}
