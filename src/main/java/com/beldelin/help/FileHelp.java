/*
 * Static file utilities for app storage: emptying and recreating folders, building the "patch" and
 * "so_tmp" paths, reading and appending text, and copying, XOR-decoding or unzipping one file into
 * another. Errors in the text and directory helpers are logged under LogHelper.LogTag and turned
 * into null, false or a silent return. CopyFile, DecodeFile and UnzipFile instead let IOException
 * reach the caller after closing their streams in finally blocks.
 */
package com.beldelin.help;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelp {

    /**
     * Leaves path as an empty directory. DelDir removes only what is inside it, so the following
     * mkdir normally finds the folder still there; mkdir creates no missing parents.
     */
    public static void CleanPath(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdir();
        } else {
            DelDir(path);
            f.mkdir();
        }
    }

    public static void DelDir(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return;
            }

            // list() gives names only, so each is joined back onto path. A null list, when path is
            // not a directory, ends in the catch and is logged.
            String[] list = f.list();
            for (String x : list) {
                File tmpf = new File(path, x);
                // Subfolders are emptied first because File.delete fails on a non-empty directory.
                if (tmpf.isDirectory()) {
                    DelDir(tmpf.getAbsolutePath());
                    tmpf.delete();
                } else {
                    tmpf.delete();
                }
            }
        } catch (Exception e) {
            Log.i(LogHelper.LogTag, String.format("delete %s err:%s", path, Log.getStackTraceString(e)));
        }
    }
	    
    public static String GetPatchPath(Context cx) {
        // Internal app storage; the result is the "patch" folder under filesDir, which need not
        // exist yet.
        File appdir = cx.getFilesDir();
        if (appdir == null) {
        	Log.i(LogHelper.LogTag, "appdir is null");
            return null;
        }

        return new File(appdir, "patch").getAbsolutePath();
    }
    
    public static String GetTmpPath(Context cx) {
        // The external cache can be null, for example when shared storage is unavailable, so
        // callers must handle the null return.
        File cachepath = cx.getExternalCacheDir();
        if (cachepath == null) {
        	Log.i(LogHelper.LogTag, "cache path is null");
            return null;
        }

        return new File(cachepath, "so_tmp").getAbsolutePath();
    }
    
	public static String GetStringFromFile(File crash) {
		try {
		    FileInputStream in = new FileInputStream(crash);
		    StringBuilder recorded = new StringBuilder();
	        BufferedReader br = new BufferedReader(new InputStreamReader(in));
		
		    String line = null;
	        // readLine strips line endings and each line gets "\n" back, so "a\r\nb" becomes
	        // "a\nb\n". Bytes are decoded with the platform default charset.
	        while ((line = br.readLine()) != null) {
		        recorded.append(line);
		        recorded.append("\n");
		    }

	        br.close();
	        return recorded.toString();
		} catch (Exception e) {
			Log.i(LogHelper.LogTag, "read text err:" + e);
			return null;
		}
	}
	
	public static boolean WriteTextToFile(File dstfile, String content) {
		try {
			// Creates the file only if it is absent. The stream below opens in append mode, so
			// repeated calls add content after what is already there.
			dstfile.createNewFile();
            FileOutputStream os = new FileOutputStream(dstfile, true);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(os));
			try {
				out.write(content);
				out.flush();
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.i(LogHelper.LogTag, "write text err:" + Log.getStackTraceString(e));
			return false;
		}
	}

	/**
	 * copy file
	 * 
	 * @param src srcfile
	 * @param dst destfile
	 * @throws IOException if reading or writing fails
	 */
	public static void CopyFile(File src, File dst) throws IOException {
		FileInputStream in = new FileInputStream(src);
		try {
	        FileOutputStream out = new FileOutputStream(dst);
			try {
			    // dst is truncated on open. Copying ends when read returns -1 at the end of src.
			    byte[] buf = new byte[1024];
			    int len;
			    while ((len = in.read(buf)) > 0) {
			        out.write(buf, 0, len);
			    }
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * decode file
	 * 
	 * @param src
	 *            srcfile
	 * @param key
	 *            seed of the xor mask
	 * @param dst
	 *            destfile
	 * @throws IOException if reading or writing fails
	 */
	public static void DecodeFile(File src, long key, File dst) throws IOException {
		FileInputStream in = new FileInputStream(src);
		try {
	        FileOutputStream out = new FileOutputStream(dst);
			try {
				int len = 0;
			    byte[] buf = new byte[1024];
				// The mask starts at the low 32 bits of key plus 97 and grows by 31 per byte. Only
				// its low 8 bits reach each byte, through the byte cast in ^=; with key 0 the
				// first three masks are 97, 128 and 159. XOR with the same sequence undoes itself,
				// so running the output through again with the same key restores the input.
				int mask = (int) key + 97;
				while ((len = in.read(buf)) > 0) {
				    // decode data
				    for (int i = 0; i < len; i++) {
				    	buf[i] ^= mask;
				    	mask += 31;
				    }
				    out.write(buf, 0, len);
				}
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	//unzip all entries into one file
	public static void UnzipFile(File src, File dst) throws IOException {
		Log.i(LogHelper.LogTag, "zip from:" + src.getAbsolutePath() + " to " + dst.getAbsolutePath());
	    ZipInputStream zin = new ZipInputStream(new FileInputStream(src));
		OutputStream out = null;
		
		try {
			out = new FileOutputStream(dst);
			byte b[] = new byte[1024];
			ZipEntry entry = null;
			// Entries are written back to back in archive order with no separator. Directory
			// entries add no bytes, and getNextEntry closes the previous entry before moving on.
			while ((entry = zin.getNextEntry()) != null) {
				String fileEntryName = entry.getName();						
				Log.i(LogHelper.LogTag, "zip file:" + fileEntryName);
				
				//copy the entry bytes to the output file
				int n = 0;
				while ((n = zin.read(b)) > 0) {
					out.write(b, 0, n);
				}
			}
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
			zin.close();
		}
	}
}
