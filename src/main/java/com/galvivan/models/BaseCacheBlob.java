/*
 * Base class for data sources that listen for pushed socket messages on the EventBus main thread.
 * Each message whose type matches getMsgType is parsed by the subclass through parseData using the
 * current mode. A non-null result goes to handleData, and a null result to onError with code 402.
 * The raw bytes are then written to CacheStore, keyed by message and cache type, when mode is 0 or
 * 1.
 */
package com.galvivan.models;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.db.CacheStore;
import com.galvivan.protocol.bean.MsgCmdVo;
import de.greenrobot.event.EventBus;

public abstract class BaseCacheBlob {
    protected Context context = AppApplication.appContext;
    private CacheStore cacheStore;

    /**
     * Passed to parseData and saveToCache. Only 0 and 1 cause caching.
     */
    public int mode;



    public BaseCacheBlob() {
        if (cacheStore == null) {
            cacheStore = new CacheStore(context);
        }

        // Registration happens in this constructor, so matching events can reach the instance
        // before a subclass constructor has finished.
        EventBus.getDefault().register(this);

    }

    /**
     * Null bytes are ignored without any error. noCache is passed to handleData unchanged, and
     * pushed messages always pass false.
     */
    private void handleRawData(byte[] rawData, boolean noCache) {
        if (rawData != null) {

            Object object = parseData(rawData,mode);

            if (object != null) {
                handleData(object, noCache);
            }else {
                onError(402,null);
            }

        }
    }

    // Handles a pushed message of this blob's type and caches its raw bytes.
    public void onEventMainThread(MsgCmdVo msgCmdVo) {
        if (msgCmdVo.getMsgType() == getMsgType()) {
            handleRawData(msgCmdVo.getMsg(), false);

            // The bytes are cached even when parsing failed and onError was called.
            saveToCache(msgCmdVo.getMsg(),mode);
        }
    }


    public void saveToCache(byte[] data,int mode){
        if (mode == 1 || mode == 0){
            if (cacheStore!=null){
                // The timestamp is the current time in milliseconds.
                cacheStore.saveCache(getMsgType(),data,System.currentTimeMillis(),getCacheType());
            }
        }
    }

    public abstract <T> void handleData(T object, boolean b);

    public abstract <T> T parseData(byte[] msg, int MODE);

    public abstract int getCacheType();


    public abstract int getMsgType();

    protected abstract void onError(int code, String msg);


}
