/*
 * Loads device icons and photos as bitmaps. It looks first in a process-wide memory cache of soft
 * references, then in files under the photo directory, and otherwise returns a built-in
 * placeholder while a download task runs on a shared five-thread pool. A download task fetches the
 * image, stores it in the memory cache keyed by URL or face id, and posts it to the Handler
 * created in the constructor, whose handleMessage passes the url and bitmap to the listener. On
 * the head-icon and photo paths, a static pending map keyed by URL stops a second download of the
 * same URL, and each task removes its entry when it ends. Both static maps are shared by all
 * loader instances and are locked on the map itself.
 */
package com.pridanor.together.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FaceResponse;
import com.pridanor.together.application.ToroApplication;
import com.brareno.watch.activity.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * Static maps are shared by every loader instance and written from pool threads while holding
     * the map's own lock.
     */
    private static HashMap<String, LoadRequest> pendingRequests = new HashMap();
    /**
     * Soft references let the collector reclaim bitmaps under memory pressure, and getCachedBitmap
     * drops entries whose bitmap is gone.
     */
    private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap();
    /**
     * At most five downloads run at once across all instances; further tasks wait in the pool's
     * queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);
    private Context context;
    /**
     * Created in the constructor and bound to the constructing thread's looper, so the listener
     * runs on that thread.
     */
    private Handler handler;

    /**
     * Carries a URL and, after a load, its bitmap. It serves as the pending-map value and as the
     * Message payload sent to the handler.
     */
    private class LoadRequest {
        public String url;
        public Bitmap bitmap;

        public LoadRequest() {
        }

        public LoadRequest(String url, Bitmap bitmap) {
			this.url = url;
			this.bitmap = bitmap;
		}

		@Override
        public boolean equals(Object o) {
            LoadRequest another = (LoadRequest) o;
            // Equality depends on url alone; bitmap is not compared.
            return url.equals(another.url);
        }
    }

    // 使用接口传递方法参数
    public interface OnImageLoadListener {
        /**
         * Called on the handler's thread, and only after a load produced a non-null bitmap.
         */
        public void onImageLoaded(String uri, Bitmap b);
    }

    /**
     * Returns null when the uri has no entry or its bitmap has been collected. A collected entry
     * is removed so the next lookup misses cleanly.
     */
    private Bitmap getCachedBitmap(String uri) {
        Bitmap b = null;
        synchronized (bitmapCache) {
            if (bitmapCache.containsKey(uri)) {
                b = bitmapCache.get(uri).get();
                if (null == b) {
                    bitmapCache.remove(uri);
                }
            }
        }
        return b;
    }

    /**
     * The check and the put happen under one lock, so when two callers race for the same key only
     * one gets true and starts a task. The key checked and the key stored may differ.
     */
    private static boolean putPendingIfAbsent(String checkKey, String putKey, LoadRequest request) {
        synchronized (pendingRequests) {
            if (pendingRequests.containsKey(checkKey)) return false;
            pendingRequests.put(putKey, request);
            return true;
        }
    }


    public ImageLoader(Context context, final OnImageLoadListener listener) {
        this.context = context;
        // The no-argument Handler constructor needs a Looper on the calling thread, so this loader
        // must be built on such a thread, for example the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LoadRequest req = (LoadRequest) msg.obj;
                listener.onImageLoaded(req.url, req.bitmap);
            }
        };
    }

    /**
     * Decodes the resource every time, with no caching, and converts it with drawableToRoundBitmap
     * using 8.0f.
     */
    private SoftReference<Bitmap> createResourceRef(int r) {
        Bitmap b;
        b = AppUtils.drawableToRoundBitmap(context.getResources().getDrawable(r), 8.0f);
        return new SoftReference<Bitmap>(b);
    }

    /**
     * Maps a device type code to a bundled drawable. Codes 4 and 5 and any unlisted code, such as
     * -1 or 2, give icon_default; for example, type 16 gives toro_student_card.
     */
    public Bitmap getIconByType(int type) {
        SoftReference<Bitmap> ref = null;
        switch (type) {
            case 0:
                ref = createResourceRef(R.drawable.gps_icon);
                break;
            case 3:
                ref = createResourceRef(R.drawable.icon_children);
                break;
            case 4:
                ref = createResourceRef(R.drawable.icon_default);
                break;
            case 5:
                ref = createResourceRef(R.drawable.icon_default);
                break;
            case 9:
                ref = createResourceRef(R.drawable.icon_toro);
                break;
            case 12:
                ref = createResourceRef(R.drawable.icon_t91_2);
                break;
            case 8:
                ref = createResourceRef(R.drawable.studnet_card);
                break;
            case 10:
                ref = createResourceRef(R.drawable.t_toro);
                break;
            case 7:
                ref = createResourceRef(R.drawable.t_watch);
                break;
            case 16:
                ref = createResourceRef(R.drawable.toro_student_card);
                break;
            default:
                ref = createResourceRef(R.drawable.icon_default);
                break;
        }
        return ref != null ? ref.get() : null;
    }

    /**
     * Picks a source by type: 1 or 3 use the device's head-icon URL, 2 uses url, and 4 uses uid
     * plus face. Any other type returns null. The return value is what is available right now
     * (cached, on disk, or a placeholder), and a finished download reaches the caller later
     * through the listener.
     */
    public Bitmap loadDeviceIcon(Device device, int uid, String url, boolean notifyWhenFinished, boolean baseOnServer, int type, String face) {
        Bitmap icon = null;
        if (1 == type || 3 == type) {
            if (device != null && device.getHeadIcon() != null && !"".equals(device.getHeadIcon())) {
                icon = getCachedBitmap(device.getHeadIcon());
                if (null == icon) {
                    // The disk file name is the text after the last '/', so a head icon
                    // ".../x/a.png" is read from photoDir + "a.png".
                    icon = loadBitmapFromDisk(device.getHeadIcon().substring(device.getHeadIcon().lastIndexOf("/") + 1, device.getHeadIcon().length()), baseOnServer);
                    if (icon == null) {
                        // The placeholder follows the device's own type, not the type argument.
                        icon = getIconByType(device.getDeviceType());
                        // 如果不在内存中就加入缓存下载队列
                        LoadRequest request = new LoadRequest();
                        request.url = device.getHeadIcon();
                        // The same URL is used as the key for both the check and the put, so a
                        // repeat call while that URL is downloading gets only the placeholder and
                        // no second task.
                        if (putPendingIfAbsent(device.getHeadIcon(), device.getHeadIcon(), request)) {
                            DownloadThread t = new DownloadThread(handler, notifyWhenFinished, baseOnServer, request);
                            executor.execute(t);
                        }
                    }
                }
            } else {
                // Falls back to the default icon when device is null.
                icon = getIconByType(device != null ? device.getDeviceType() : -1);
            }
        } else if (2 == type) {
            // url must be non-null here, because it reaches substring once the SD card is mounted.
            if ("".equals(url)) {
                icon = getIconByType(4);
            } else {
                icon = getCachedBitmap(url);
                if (null == icon) {
                    // With no SD card mounted and no cached bitmap, this branch returns null: no
                    // placeholder and no download.
                    if (AppUtils.isSdCardMounted()) {
                        File dirs = new File(ToroApplication.photoDir);
                        if (!dirs.exists()) dirs.mkdirs();
                        // If the photo path exists as a plain file, it is deleted and recreated as
                        // a directory.
                        if (!dirs.isDirectory()) {
                            dirs.delete();
                            dirs.mkdirs();
                        }
                        icon = AppUtils.getRoundBitmapFromFile(ToroApplication.photoDir + url.substring(url.lastIndexOf("/") + 1, url.length()), baseOnServer);
                        if (icon == null) {
                            icon = getIconByType(4);
                            LoadRequest request = new LoadRequest();
                            request.url = url;
                            if (putPendingIfAbsent(url, url, request)) {
                                DownloadThread t = new DownloadThread(handler, notifyWhenFinished, baseOnServer, request);
                                executor.execute(t);
                            }
                        }
                    }
                }
            }
        } else if (type == 4) {
            // The decimal uid is the memory-cache key, the same string FaceFetchThread uses for
            // faceId + "".
            String uid_key = uid +"";
            if ("".equals(uid_key)) {
                icon = getIconByType(4);
            } else {
                icon = getCachedBitmap(uid_key);
                if (null == icon) {
                    // Looks on disk for "<uid>.jpg", with baseOnServer forced to true.
                    icon = loadBitmapFromDisk(uid + ".jpg",true);
                    if (icon == null) {
                        icon = getIconByType(-1);
                        LoadRequest request = new LoadRequest();
                        request.url = face;
                        if (putPendingIfAbsent(uid_key, face, request)) {
                            // The uid is passed as faceId for the face lookup.
                            FaceFetchThread t = new FaceFetchThread(handler, request, uid);
                            executor.execute(t);
                        }
                    }

                }
            }
        }
        return icon;
    }


    public Bitmap downloadBitmap(String url, Context context, boolean saveToDisk, boolean baseOnServer) {
        Bitmap bitmap = null;
        try {
            // A null url throws here, inside the try, so the catch also turns it into null.
            if (url.equals("null") || url.equals("")) {
                return null;
            }
            Drawable drawableFromPath = null;
            url = (url.replace("\\", "/"));
            InputStream in = new URL(url).openStream();
            try {
                drawableFromPath = Drawable.createFromStream(in, "src");
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                in.close();
            }
            if (drawableFromPath != null) {
                if (saveToDisk) {
                    if (AppUtils.isSdCardMounted()) {
                        File fn = new File(ToroApplication.photoDir + url.substring(url.lastIndexOf("/") + 1, url.length()));
                        // If the stream did not decode to a BitmapDrawable, this cast throws and
                        // the catch returns null.
                        Bitmap bitmap_ = ((BitmapDrawable) drawableFromPath).getBitmap();

                        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fn));
                        bitmap_.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.flush();
                        out.close();
                        // Read back after flush and close, so the file is complete here.
                        bitmap = AppUtils.getRoundBitmapFromFile(fn.getAbsolutePath(), baseOnServer);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Looks up the face URL for faceId through the API using the current profile, downloads it
     * with saveToDisk true and baseOnServer false, and caches the result under the faceId string.
     * Although it extends Thread, it is handed to the executor, so run() executes on a pool
     * thread.
     */
    class FaceFetchThread extends Thread {

        LoadRequest request;
        int faceId;
        Handler handler;

        public FaceFetchThread(Handler handler, LoadRequest req, int faceId) {
            request = req;
            this.faceId = faceId;
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();
            Bitmap b = null;
            try {
                FaceResponse response = ApiRequests.getFace(ToroApplication.userContext.getProfile(), faceId);
                // A return inside the try still runs the finally block: nothing is cached or
                // posted, but the pending entry is still removed.
                if (response == null) return;
                if (!response.isSuccess()) return;
                String face = response.getFace();
                b = downloadBitmap(face,ImageLoader.this.context, true, false);
            } catch (Exception e) {
                e.printStackTrace();
                b = null;
            } finally {
                if (null != b) {
                    synchronized (bitmapCache) { bitmapCache.put(faceId + "", new SoftReference<Bitmap>(b)); }
                    // The message carries request.url, the face string given to loadDeviceIcon,
                    // not the face URL just fetched.
                    Message.obtain(handler, 0, new LoadRequest(request.url,b)).sendToTarget();
                }
                // Removes by request.url, which matches the putKey used when the task was queued.
                synchronized (pendingRequests) { pendingRequests.remove(request.url); }
            }
        }


    }


    class DownloadThread extends Thread {
        Handler handler;
        boolean notifyWhenFinished;
        boolean baseOnServer;
        LoadRequest request;

        DownloadThread(Handler handler, boolean notifyWhenFinished, boolean baseOnServer, LoadRequest req) {
            this.handler = handler;
            this.notifyWhenFinished = notifyWhenFinished;
            this.baseOnServer = baseOnServer;
            request = req;
        }

        @Override
        public void run() {
            super.run();
            // notifyWhenFinished is passed as downloadBitmap's saveToDisk. When it is false, no
            // bitmap comes back, so nothing is cached, saved or posted.
            Bitmap b = downloadBitmap(request.url, context, notifyWhenFinished, baseOnServer);
            if (null != b) {
                synchronized (bitmapCache) { bitmapCache.put(request.url, new SoftReference<Bitmap>(b)); }
                String fileName = request.url.substring(request.url.lastIndexOf("/") + 1, request.url.length());
                // Writes the bitmap again under the URL's file name through AppUtils.
                AppUtils.saveBitmapCreatingDir(b, fileName);
                Message.obtain(handler, 0, new LoadRequest(request.url,b)).sendToTarget();
            }
            // Runs on success and on failure alike, so a failed URL can be queued again by a later
            // loadDeviceIcon call.
            synchronized (pendingRequests) { pendingRequests.remove(request.url); }
        }
    }

    // Loads a rounded bitmap for the given file name from the photo directory, or null.
    public Bitmap loadBitmapFromDisk(String _icon, boolean baseOnServer) {
        Bitmap icon = null;
        if (AppUtils.isSdCardMounted()) {
            File dirs = new File(ToroApplication.photoDir);
            if (!dirs.exists()) dirs.mkdirs();
            // A plain file at the photo path is replaced by a directory before reading. The method
            // returns null when no SD card is mounted or the file yields no bitmap.
            if (!dirs.isDirectory()) {
                dirs.delete();
                dirs.mkdirs();
            }
            icon = AppUtils.getRoundBitmapFromFile(ToroApplication.photoDir + _icon, baseOnServer);
            if (icon != null) return icon;
        }
        return null;
    }
}
