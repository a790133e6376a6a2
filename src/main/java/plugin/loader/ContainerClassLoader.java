/*
 * A DexClassLoader over the given dex or APK path. It stores optimized code in the application's
 * private "dex" directory and looks for native libraries at soPath with every "files" replaced by
 * "lib", so /data/data/p/files becomes /data/data/p/lib. It logs its parent and paths.
 */
package plugin.loader;

import android.util.Log;

import dalvik.system.DexClassLoader;

final class ContainerClassLoader extends DexClassLoader {
    public ContainerClassLoader(PluginApplication application, String dexPath, String soPath,
                                ClassLoader parent) {
        super(dexPath, application.getDir("dex", 0).getAbsolutePath(),
                soPath.replace("files", "lib")
                , parent);


        Log.e("ContainerClassLoader", parent.toString());
        Log.e("路路路dexPath", "" + dexPath);
        Log.e("路路路optimizedDirectory", "" + application.getDir("dex", 0).getAbsolutePath());
        Log.e("路路路soPath_lib", "" + soPath.replace("files", "lib"));

    }
}
