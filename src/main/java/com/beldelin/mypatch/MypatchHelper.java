package com.beldelin.mypatch;

import android.app.Activity;
import android.util.Log;

import com.beldelin.help.FileHelp;
import com.beldelin.help.LogHelper;

import java.io.File;

/**
 * Applies a downloaded native patch. The patch for a so version lies in the patch folder as
 * "libil2cpp_&lt;soVersionCode&gt;.patch": a zip encoded by FileHelp.DecodeFile with the version code as
 * key. It is decoded and unzipped in the temporary folder and copied to il2cpp/libil2cpp.so under
 * the external files folder, which MainActivity clears before.
 */
public class MypatchHelper {

    public static final String PATCHED_LIB = "libil2cpp.so";

    public void Init(String soVersionCode, Activity activity) {
        try {
            String patchPath = FileHelp.GetPatchPath(activity);
            String tmpPath = FileHelp.GetTmpPath(activity);
            if (patchPath == null || tmpPath == null) {
                return;
            }
            File patch = new File(patchPath, "libil2cpp_" + soVersionCode + ".patch");
            if (!patch.isFile()) {
                Log.i(LogHelper.LogTag, "no patch for so version " + soVersionCode);
                return;
            }
            long key;
            try {
                key = Long.parseLong(soVersionCode.trim());
            } catch (NumberFormatException e) {
                key = 0;
            }
            File tmp = new File(tmpPath);
            tmp.mkdirs();
            File zip = new File(tmp, "patch.zip");
            File lib = new File(tmp, PATCHED_LIB);
            FileHelp.DecodeFile(patch, key, zip);
            FileHelp.UnzipFile(zip, lib);
            File il2cpp = new File(activity.getExternalFilesDir(""), "il2cpp");
            il2cpp.mkdirs();
            FileHelp.CopyFile(lib, new File(il2cpp, PATCHED_LIB));
            FileHelp.DelDir(tmp.getAbsolutePath());
            Log.i(LogHelper.LogTag, "patch applied: " + soVersionCode);
        } catch (Exception e) {
            Log.i(LogHelper.LogTag, "patch failed:" + Log.getStackTraceString(e));
        }
    }
}
