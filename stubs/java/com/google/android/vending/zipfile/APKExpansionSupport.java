// Stand-in for the APK expansion zip library's APKExpansionSupport (for this plug-in's build and tests).
// Looks in the app's obb folder (Context.getObbDir()) for "main.<mainVersion>.<package>.obb" and then
// "patch.<patchVersion>.<package>.obb"; a version of 0 is not looked for. Returns the paths that exist.
package com.google.android.vending.zipfile;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
    public static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
        // The library returns no files while external storage is not mounted; this stub never
        // checks storage.
        File obbDir = ctx.getObbDir();
        String packageName = ctx.getPackageName();
        List<String> paths = new ArrayList<>();
        addIfExists(paths, obbDir, "main", mainVersion, packageName);
        addIfExists(paths, obbDir, "patch", patchVersion, packageName);
        return paths.toArray(new String[0]);
    }

    private static void addIfExists(List<String> paths, File obbDir, String kind, int version, String packageName) {
        if (version <= 0) {
            return;
        }
        File file = new File(obbDir, kind + "." + version + "." + packageName + ".obb");
        if (file.isFile()) {
            paths.add(file.getAbsolutePath());
        }
    }
}
