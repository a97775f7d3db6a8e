/*
 * Downloads a sound file from a URL into the application's media directory on an AsyncTask and
 * hands the local path to a KeyValueListener. The file name is the URL text after the last slash.
 * An existing file with content is reused without any request, and its path is still returned. The
 * listener receives (path, 1) when a path comes back and (null, 0) when the download throws.
 */
package com.pridanor.together.service;

import android.os.AsyncTask;

import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.location.KeyValueListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SoundDownloader {
  public static void downloadSound(String downloadAddress, KeyValueListener listener) {
    LogUtil.logError("donwloadSound", "开始下载" + downloadAddress);
    DownloadTask downloadTask = new DownloadTask(listener);

    // The address travels as the task's single parameter; doInBackground runs the download off the
    // UI thread and onPostExecute reports on the UI thread.
    downloadTask.execute(new String[]{downloadAddress});

  }

  static class DownloadTask extends AsyncTask {
    private KeyValueListener callback = null;

    public DownloadTask(KeyValueListener listener) {
      this.callback = listener;
    }

    // Returns null when the file already exists with content, so it is not downloaded again
    private OutputStream openOutputStream(String fileName) {
      File file = null;
      BufferedOutputStream outputStream = null;
      File dir = new File(ToroApplication.mediaDir);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      // The same path is rebuilt in downloadFile, so both must keep using mediaDir plus "/" plus
      // the name.
      file = new File(ToroApplication.mediaDir+"/"+fileName);
      if (!file.exists()){
        try {
          file.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }else {
        // A zero-length file left from an earlier attempt is deleted and recreated so it is
        // downloaded again.
        if(file.length()!=0){
          return outputStream;
        }else {
          try {
            file.delete();
            file.createNewFile();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      try {
        outputStream =new BufferedOutputStream(new FileOutputStream(file));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        outputStream = null;
      }

      return outputStream;
    }

    protected String downloadFile(String... downloadAddresses){
      HttpURLConnection conn =null;
      String downloadAddress = downloadAddresses[0];
      // For example ".../sounds/a.mp3" gives "a.mp3"; a URL ending in a slash gives an empty name.
      String fileName = downloadAddress.substring(downloadAddress.lastIndexOf("/")+1);
      OutputStream outputStream = openOutputStream(fileName);
      // A null stream means the file already has content or could not be opened; no request is
      // made and the path below is still returned.
      if(outputStream!=null){
        try {
          URL url = new URL(downloadAddress);
          conn = (HttpURLConnection) url.openConnection();
          InputStream inputStream = conn.getInputStream();

          byte[] b = new byte[8192];
          int len;

          // Copies the response body in chunks of up to 8192 bytes until read returns -1.
          while ((len = inputStream.read(b)) != -1) {
            outputStream.write(b, 0, len);
          }
        }catch (Exception e){
          e.printStackTrace();
          // On failure the partly written file is removed so the next attempt downloads it again.
          new File(ToroApplication.mediaDir+"/"+fileName).delete();
          return null;
        } finally {
          try {
            // Runs on both the success and the failure path; closing also flushes the buffered
            // bytes to the file.
            outputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      return ToroApplication.mediaDir+"/"+fileName;

    }
    protected void onProgress(Integer... values) {
    }

    /**
     * A non-null path means success (code 1); null means the download threw (code 0).
     */
    protected void onDownloadComplete(String filePath) {
      if (filePath != null) {
        callback.onKeyValue(filePath, 1);
      } else {
        callback.onKeyValue(null, 0);
      }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
      // The raw AsyncTask passes Object[]; execute was given a String[], so the cast holds for
      // calls made through downloadSound.
      return downloadFile((String[])objects);
    }





    @Override
    protected void onPostExecute(Object o) {
      onDownloadComplete((String) o);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
      onProgress((Integer[]) values);
    }
  }


}
