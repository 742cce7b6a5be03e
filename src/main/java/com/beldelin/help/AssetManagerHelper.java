/*
 * Reads files packaged in the app's assets through the AssetManager taken from the Activity passed
 * to init, and caches in mFileTable whether each path was found. isFileExists, GetFileOffset and
 * getBytes return empty results (false, "" or null) until init has run. GetFileOffset and getBytes
 * add a cache entry only when the path has none, so the first outcome recorded for a path is the
 * one isFileExists keeps returning.
 */
package com.beldelin.help;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.util.Hashtable;

public class AssetManagerHelper {
    private boolean sIsInit = false;
    private Activity sActivity = null;
    private AssetManager sAssetManager;
    /**
     * Maps an asset path to a Boolean. Once a key exists, isFileExists answers from it without
     * asking the AssetManager again.
     */
    private final Hashtable mFileTable = new Hashtable();
    
    public void init(Object pContext) {
		// Later calls are ignored, so the first Activity passed in keeps supplying the
		// AssetManager.
		if (!sIsInit) {
	        sActivity = (Activity)pContext;
	        sActivity.getApplicationInfo();
	        sAssetManager = sActivity.getAssets();
	        sIsInit = true;
		}
    }
    
    public boolean isFileExists(String path) {
        //判断路径是否存在
        if (mFileTable.containsKey(path)) {
            return ((Boolean) mFileTable.get(path)).booleanValue();
        } else {
        	boolean ret = true;
            if (sAssetManager != null) {
            	try {
                	// Opening the stream is the existence test; the stream is closed at once
                	// without being read.
                	InputStream is = sAssetManager.open(path);
                	mFileTable.put(path, true);
                	try {
                		is.close();
                	} catch (Exception e) {
                		mFileTable.put(path, false);
                	}
                } catch (Exception e) {
                	ret = false;
				    if (!mFileTable.containsKey(path)) {
                		mFileTable.put(path, false);
				    }
                }
            } else {
                ret = false;
            }
            return ret;
        }
    }
    
    public String GetFileOffset(String path) {
        //判断路径是否存在
        if (sAssetManager != null) {
            String ret = "";
            try {
                AssetFileDescriptor ades = sAssetManager.openFd(path);
                ades.close();
                if (!mFileTable.containsKey(path)) {
                	mFileTable.put(path, true);
                }
                // The result is "start,length" as decimal numbers, for example "4096,1200". It
                // stays "" when openFd throws, such as for an asset stored compressed.
                ret = ades.getStartOffset() + "," + ades.getLength();
            } catch (Exception e) {
                Log.i(LogHelper.LogTag, "Exception:" + e.getMessage());
			    if (!mFileTable.containsKey(path)) {
			    	mFileTable.put(path, false);
			    }
            }
            return ret;
        }
        return "";
    }
    
    public byte[] getBytes(String path) {
        //判断路径是否存在
        byte[] buffer = null;
        if (sAssetManager != null) {
            try {
                InputStream is = sAssetManager.open(path);
                // The buffer is sized from available() and filled by a single read call. Null is
                // returned when the asset cannot be opened.
                int length = is.available();
                buffer = new byte[length];
                is.read(buffer);
                is.close();
			    if (!mFileTable.containsKey(path)) {
			    	mFileTable.put(path, true);
			    }
            } catch (Exception e) {
                Log.i(LogHelper.LogTag, "Exception:" + e.getMessage());
			    if (!mFileTable.containsKey(path)) {
			    	mFileTable.put(path, false);
			    }
            }
        }
        return buffer;
    }
}
