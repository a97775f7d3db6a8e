package com.pridanor.together.api.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on the calling thread, reporting progress in percent.
 */
public class FileDownloader {

    /**
     * Receives 0 to 100 while the download runs, and -1 when it fails.
     */
    public static abstract class ProgressListener {
        public abstract void onProgress(int percent);
    }

    private String url;
    private File file;
    private ProgressListener listener;

    public FileDownloader(String url, File file) {
        this(url, file, null);
    }

    public FileDownloader(String url, File file, ProgressListener listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    /**
     * Replaces the file with the downloaded content and returns it; on failure the listener gets
     * -1 and the exception is thrown on.
     */
    public File download() throws IOException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            long total = conn.getContentLength();
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // With no content length the only report is 100 at the end.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (total > 0 && percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        report(percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            report(100);
            return file;
        } catch (IOException e) {
            report(-1);
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void report(int percent) {
        if (listener != null) {
            listener.onProgress(percent);
        }
    }
}
