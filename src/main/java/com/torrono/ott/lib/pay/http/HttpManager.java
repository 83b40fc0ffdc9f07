/*
 * Runs HTTP requests on a fixed pool of five worker threads and delivers their results on the
 * thread that owns its Handler. Each start method records the response listener, and for uploads a
 * progress listener, in maps keyed by command. It wraps the request in an HttpThread that posts
 * HttpMessage objects to mMessageHandler and tracks that thread so close can stop it. The handler
 * clears all three entries when a request finishes and forwards progress reports without clearing
 * anything; a new request with a still-pending command replaces its listener and tracked thread.
 */
package com.torrono.ott.lib.pay.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * http manager
 */
public class HttpManager implements IHttpManager {

    /**
     * Created without an explicit Looper, so it binds to the thread that first calls getInstance;
     * that thread must have a Looper, and every listener callback runs on it.
     */
    private Handler mMessageHandler;
    private HashMap<Integer, IOnProgressChangeListener> mProgressListenerMap;
    private HashMap<Integer, IOnResponseListener> mReponseLisenterMap;
    /**
     * Threads still in flight, keyed by command; close and closeAll use them to stop connections.
     */
    private HashMap<Integer, HttpThread> mRunnableList;
    private ExecutorService mExecutorService;

    private static HttpManager mInstance;


    private HttpManager() {
        initExecutorService();
        initListenerHashMap();
        initMessageHandler();
    }

    public static HttpManager getInstance() {
        if (mInstance == null) mInstance = new HttpManager();

        return mInstance;
    }

    @Override
    public void startPost(String url, int command, Object tag, String requestContent, IOnResponseListener l) {
        Log.i("info", " url is " + url);
        // A null URL, such as one from an unmapped command, is ignored: nothing is registered and
        // the listener is never called.
        if (url != null) {

            if (mReponseLisenterMap != null)
                synchronized (mReponseLisenterMap) {
                    mReponseLisenterMap.put(command, l);
                }

            // The second argument selects the request kind: startPost passes 0, startGet 1,
            // startUpload 2 and startUploadPoint 3.
            HttpThread runnable = new HttpThread(url, 0, command, tag, requestContent, mMessageHandler);
            if (mExecutorService != null) {
                if (mRunnableList != null)
                    synchronized (mRunnableList) {
                        mRunnableList.put(command, runnable);
                    }

                mExecutorService.submit(runnable);
            }
        }
    }

    @Override
    public void startGet(String url, int command, Object tag, IOnResponseListener l) {

        if (url != null) {
            if (mReponseLisenterMap != null)
                synchronized (mReponseLisenterMap) {
                    mReponseLisenterMap.put(command, l);
                }

            HttpThread runnable = new HttpThread(url, 1, command, tag, null, mMessageHandler);
            if (mExecutorService != null) {
                if (mRunnableList != null)
                    synchronized (mRunnableList) {
                        mRunnableList.put(command, runnable);
                    }
                mExecutorService.submit(runnable);
            }
        }
    }

    @Override
    public void startUpload(String url, int command, long rangeFrom, Object tag, String filePath, String requestContent, IOnResponseListener rl, IOnProgressChangeListener pl) {
        if (url != null) {

            if (mReponseLisenterMap != null)
                synchronized (mReponseLisenterMap) {
                    mReponseLisenterMap.put(command, rl);
                }

            if (mProgressListenerMap != null) {
                synchronized (mProgressListenerMap) {
                    mProgressListenerMap.put(command, pl);
                }
            }

            // Upload threads also take rangeFrom and the file path; the progress listener stored
            // above receives the handler's type 3 messages for this command.
            HttpThread runnable = new HttpThread(url, 2, command, rangeFrom, tag, requestContent, filePath, mMessageHandler);
            if (mExecutorService != null) {
                if (mRunnableList != null)
                    synchronized (mRunnableList) {
                        mRunnableList.put(command, runnable);
                    }
                mExecutorService.submit(runnable);
            }

        }
    }

    @Override
    public void startUploadPoint(String url, int command, long rangeFrom, Object tag, String filePath, String requestContent, IOnResponseListener rl, IOnProgressChangeListener pl) {
        if (url != null) {

            if (mReponseLisenterMap != null)
                synchronized (mReponseLisenterMap) {
                    mReponseLisenterMap.put(command, rl);
                }

            if (mProgressListenerMap != null) {
                synchronized (mProgressListenerMap) {
                    mProgressListenerMap.put(command, pl);
                }
            }

            HttpThread runnable = new HttpThread(url, 3, command, rangeFrom, tag, requestContent, filePath, mMessageHandler);
            if (mExecutorService != null) {
                if (mRunnableList != null)
                    synchronized (mRunnableList) {
                        mRunnableList.put(command, runnable);
                    }
                mExecutorService.submit(runnable);
            }

        }
    }

    @Override
    public void close(int command) {
        if (mRunnableList != null) {
            synchronized (mRunnableList) {
                // Removes and stops the thread for one command but leaves its response and
                // progress listeners registered.
                HttpThread httpThread = mRunnableList.remove(command);
                if (httpThread != null) httpThread.stopConnection();
            }
        }
    }

    @Override
    public void closeAll() {
        // Stops every tracked thread without removing it or any listener from the maps.
        if (mRunnableList != null)
            synchronized (mRunnableList) {
                for (HttpThread r : mRunnableList.values()) {
                    if (r != null) r.stopConnection();
                }
            }
    }

    private void initExecutorService() {
        // At most five requests run at once; further submissions wait in the executor's queue.
        mExecutorService = Executors.newFixedThreadPool(5);
    }

    private void initListenerHashMap() {
        mReponseLisenterMap = new HashMap<>();
        mProgressListenerMap = new HashMap<>();
        mRunnableList = new HashMap<>();
    }

    private void initMessageHandler() {
        mMessageHandler = new Handler() {


            @Override
            public void handleMessage(Message msg) {
                // A message with a null obj, or one whose command has no listener, is dropped.
                if (mReponseLisenterMap != null && msg != null && msg.obj != null) {
                    HttpMessage messageData = (HttpMessage) msg.obj;

                    synchronized (mReponseLisenterMap) {
                        IOnResponseListener l = mReponseLisenterMap.get(messageData.mCommand);

                        if (l != null) {
                            // types 1 and 2 finish the request, type 3 reports upload progress
                            if (messageData.mType == 1 || messageData.mType == 2) {

                                // Entries are removed before the listener runs, so a listener that
                                // starts a new request for the same command inside onHttpResponse
                                // keeps its new registration; the nested synchronized blocks are
                                // reentrant on this thread.
                                mReponseLisenterMap.remove(messageData.mCommand);

                                if (mProgressListenerMap != null)
                                    mProgressListenerMap.remove(messageData.mCommand);

                                if (mRunnableList != null)
                                    synchronized (mRunnableList) {
                                        mRunnableList.remove(messageData.mCommand);
                                    }

                                l.onHttpResponse(messageData.mCommand, messageData);

                            } else if (messageData.mType == 3) {
                                if (mProgressListenerMap != null) {
                                    IOnProgressChangeListener pl = mProgressListenerMap.get(messageData.mCommand);
                                    // Progress messages leave all maps unchanged, so later
                                    // progress messages and the final message still find their
                                    // listeners.
                                    pl.onProgressChange(messageData.mPosition, messageData.mTotal);
                                }
                            }
                        }
                    }
                }

            }
        };

    }

}
