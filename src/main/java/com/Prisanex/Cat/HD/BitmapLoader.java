/*
 * Loads bitmaps from app assets through a soft-reference memory cache: load answers a cache hit at
 * once and otherwise queues a Request and returns null. One worker thread at a time drains the
 * shared pendingRequests list, decodes each asset through BitmapDecoder, caches the result and
 * posts the callback to the Handler's thread. Requests whose asset fails to open, read or decode,
 * or that are handled after the context has been collected, get no callback.
 */
package com.Prisanex.Cat.HD;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BitmapLoader {

    private static final String TAG = BitmapLoader.class.getName();

    /**
     * Created on the thread that constructs the loader, so that thread needs a Looper and every
     * callback runs on it.
     */
    private final Handler mainHandler = new Handler();
    private final QueueWorker queueWorker = new QueueWorker();
    /**
     * Held weakly so queued work does not keep the context alive.
     */
    private WeakReference<Context> contextRef = null;
    private Thread workerThread = new Thread(queueWorker);
    final Cache cache;
    /**
     * Guarded by its own monitor, which is also the lock under which workerThread is read, started
     * and replaced.
     */
    private final ArrayList<Request> pendingRequests;

    private BitmapLoader(Cache cache, Context context) {
        this.cache = cache;
        this.pendingRequests = new ArrayList<Request>();
        contextRef = new WeakReference<Context>(context);
    }

    public static BitmapLoader create(Context context) {
        return new BitmapLoader(new MemoryCache(), context);
    }

    /**
     * Returns a drawable only when the path is cached and its soft reference still holds a bitmap;
     * a cleared entry falls through and is fetched again. On a miss it returns null and the result
     * arrives later through the callback, if at all.
     */
    public final BitmapDrawable load(String path, Callback callback) {

        // Go look in the cache and if it's there, return it right away.
        if (this.cache.containsKey(path)) {
            Bitmap bitmap = this.cache.get(path);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }

        // Otherwise, fetch this resource off the main thread and call the callback when done.
        Request request = new Request(path, callback);
        synchronized (pendingRequests) {
            this.pendingRequests.add(request);

            // A Thread can be started only once. A worker that finds the queue empty leaves a new,
            // unstarted thread here under this lock before it ends; one that died is replaced.
            if (workerThread.getState() == Thread.State.NEW) {
                workerThread.start();
            } else if (workerThread.getState() == Thread.State.TERMINATED) {
                workerThread = new Thread(queueWorker);
                workerThread.start();
            }
        }

        return null;
    }

    public interface Callback {
        void onLoaded(BitmapDrawable bitmap);
    }

    final class Request {
        final String path;
        final Callback callback;

        public Request(String path, Callback callback) {
            this.path = path;
            this.callback = callback;
        }
    }

    final class QueueWorker implements Runnable {
        /**
         * run locks the worker itself because a load can start the fresh thread before this one
         * has left its synchronized block; the new thread then waits on that lock and drains
         * whatever remains.
         */
        @Override
        public final void run() {

            // Only accept one set of requests at a time
            synchronized (this) {
                // Drains until the list is empty and then lets the thread end. The next load
                // starts the fresh thread left in workerThread.
                while (true) {
                    final Request request;
                    synchronized (pendingRequests) {
                        if (pendingRequests.isEmpty()) {
                            workerThread = new Thread(queueWorker);
                            break;
                        }
                        // Requests are removed in arrival order and handled outside the list lock,
                        // so load is not blocked while an asset decodes.
                        request = pendingRequests.remove(0);
                    }
                    if (request == null) {
                        break;
                    }

                    // if the resource has already been fetched and is in the cache, just fire the callback with it and continue
                    if (cache.containsKey(request.path) && cache.get(request.path) != null) {
                        // Covers a path queued twice: when the second request comes up after the
                        // first was cached, its callback is posted from the cache without reading
                        // the asset again. The task reads the cache again and skips the callback
                        // if the soft reference was cleared in between.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (request.callback != null) {
                                    Bitmap bitmap = cache.get(request.path);
                                    if (bitmap != null) {
                                        request.callback.onLoaded(new BitmapDrawable(bitmap));
                                    }
                                }
                            }
                        });
                        continue;
                    }

                    Context context = null;
                    if (contextRef != null) {
                        context = contextRef.get();
                    }
                    if (context != null) {
                        try {
                            InputStream inStream = context.getResources().getAssets().open(request.path);
                            try {
                                Bitmap bitmap = BitmapDecoder.decodeStream(inStream);
                                if (bitmap != null) {
                                    // Cached before the callback is posted, so a load of the same
                                    // path made from inside the callback already hits the cache.
                                    cache.put(request.path, bitmap);
                                    final BitmapDrawable loadedBitmap = new BitmapDrawable(context.getResources(), bitmap);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (request.callback != null) {
                                                request.callback.onLoaded(loadedBitmap);
                                            }
                                        }
                                    });
                                }
                            } finally {
                                // Closes the stream whether decoding succeeds, returns null or
                                // throws.
                                inStream.close();
                            }
                        } catch (IOException ex) {
                            // the asset could not be read; skip this request
                        }
                    }
                }
            }
        }
    }

    protected interface Cache {
        public Bitmap get(String path);

        public void put(String path, Bitmap bitmap);

        public boolean containsKey(String path);
    }

    protected static final class MemoryCache implements Cache {
        private final HashMap<String, SoftReference<Bitmap>> bitmaps;

        public MemoryCache() {
            this.bitmaps = new HashMap<String, SoftReference<Bitmap>>();
        }

        /**
         * Callers check containsKey first, since a missing key makes get dereference null; a
         * present key can still return null once the soft reference is cleared.
         */
        @Override
        public final synchronized Bitmap get(String path) {
            return this.bitmaps.get(path).get();
        }

        @Override
        public final synchronized void put(String path, Bitmap bitmap) {
            // A soft reference lets the garbage collector clear the bitmap under memory pressure
            // while the key stays present.
            this.bitmaps.put(path, new SoftReference<Bitmap>(bitmap));
        }

        @Override
        public final synchronized boolean containsKey(String path) {
            return this.bitmaps.containsKey(path);
        }
    }
}
