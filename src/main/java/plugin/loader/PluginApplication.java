/*
 * An Application that can load code and resources from a separate APK at runtime. loadApk uses
 * PaymentApp.apk in internal storage, or else external storage, and creates one
 * ContainerClassLoader for it. It splices that loader in as the parent of the app's own class
 * loader, so class lookups try the APK, then builds an AssetManager, Resources and a theme from
 * the APK. getClassLoader, getAssets, getResources and getTheme return these APK-based objects
 * while they exist. removeApk restores the saved parent and clears them. attachBaseContext must
 * run before loadApk, which reads baseContext.
 */
package plugin.loader;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginApplication extends Application {

    public int maxRetries = 3;
    public String packageTag;
    private static boolean ready = true;
    private Context baseContext;
    public int sdkVersion;
    private String apkPath;

    //-------------------------------------------------------------------------//


    private static Object dexLoader;
    /**
     * The loader that loaded this class. loadApk rewrites its parent field and removeApk restores
     * it.
     */
    private ClassLoader originalLoader;
    private ClassLoader newLoader;
    /**
     * The parent that originalLoader had before the splice, kept in a static field so removeApk
     * can put it back.
     */
    private static Object parentLoaderHolder;
    private Object delegate;
    private Resources.Theme theme;
    private Resources resources;
    private AssetManager assets;



    public void loadApk()
    {
        Log.e("MyCardSDK","PSDKApplication.LoadApk()");
        //檢查可寫入根路徑
        File paymentApk ;
        // Internal storage wins. If both directories are null, apkPath keeps its previous value,
        // which is null on the first call.
        if (getFilesDir() != null)
        {
            //優先存在內部路徑，其他 App 無法改寫載入的程式
            paymentApk = new File(getFilesDir(), "PaymentApp.apk");
            apkPath = paymentApk.getAbsolutePath();
        }
        else if (getExternalFilesDir(null) != null)
        {
            //沒有內部路徑放在SD卡
             paymentApk = new File(getExternalFilesDir(null), "PaymentApp.apk");
            apkPath = paymentApk.getAbsolutePath();
        }


           try
            {

                Log.e("MyCardSDK","PSDKApplication : getClassLoader() = "+getClassLoader().toString());
                Log.e("MyCardSDK","PSDKApplication : getClass().getClassLoader() = "+getClass().getClassLoader().toString());
                //原始ClassLoader
                originalLoader = getClass().getClassLoader();
                // The accessor walks up from the runtime loader class to the "parent" field
                // declared by java.lang.ClassLoader.
                FieldAccessor<Object> parentLoader = new FieldAccessor<Object>(originalLoader, "parent");

                // dexLoader is static, so only the first loadApk in the process creates it. Its
                // parent is the original loader's current parent, which gives the chain
                // originalLoader -> dexLoader -> old parent.
                if (dexLoader == null)
                {
                    dexLoader = new ContainerClassLoader(this,apkPath,baseContext.getFilesDir().getAbsolutePath(),(ClassLoader)parentLoader.get());
                }
                // Guards repeated calls: once dexLoader is already the parent, saving it would
                // overwrite the original parent with dexLoader itself.
                if (parentLoader.get() != dexLoader)
                {
                    parentLoaderHolder = parentLoader.get();
                }
                //將原來的parent換成dexLoader
                parentLoader.set(dexLoader);
                // newLoader therefore holds dexLoader, which getClassLoader then returns in place
                // of the original loader.
                newLoader= (ClassLoader) parentLoader.get();

                //載入APK的資源
                loadResources();

            }
            catch (Exception e)
           {
               // Any failure, such as a null apkPath or a reflection error, is only logged, and
               // state set before the failure remains.
               Log.e("MyCardSDK","PSDKApplication : "+ e.toString());
           }




    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // Kept for loadApk, which takes the native library directory from it.
        baseContext =base;
    }

    @Override
    public synchronized void onCreate() {
        Log.e("MyCardSDK","PSDKApplication.onCreate()");
        super.onCreate();
        ready = true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (null != delegate) {
            try {
                // When a delegate is set, each of these lifecycle callbacks is forwarded by
                // reflection to the delegate's own method of the same name, and failures are only
                // logged.
                Method m = delegate.getClass().getDeclaredMethod("onLowMemory");
                m.invoke(delegate);
            } catch (Exception e) {
                Log.w("MyCardSDK", "onLowMemory()", e);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != delegate) {
            try {
                Method m = delegate.getClass().getDeclaredMethod("onConfigurationChanged", Configuration.class);
                m.invoke(delegate, newConfig);
            } catch (Exception e) {
                Log.e("MyCardSDK", "PSDKApplication.onLowMemory()", e);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (null != delegate) {
            try {
                Method m = delegate.getClass().getDeclaredMethod("onTerminate");
                m.invoke(delegate);
            } catch (Exception e) {
                Log.e("MyCardSDK", "PSDKApplication.onTerminate()", e);
            }
        }
    }

    //=================================================================//
    // Removes APK loaded classes and objects.
    //=================================================================//
    public void removeApk()
    {
        Log.e("MyCardSDK","PSDKApplication.RemoveApk()");
        //resume classloader


        Log.e("MyCardSDK","移除APK加載資料，替換回App原始資料");

        try
        {
            // If loadApk never ran, originalLoader is null and the FieldAccessor constructor
            // throws IllegalArgumentException, which is caught below.
            FieldAccessor<Object> parentLoader =new FieldAccessor<Object>(originalLoader, "parent");

            //-----Restore Old ClassLoader------//
            parentLoader.set(parentLoaderHolder);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            Log.e("MyCardSDK","PSDKApplication.RemoveApk : "+e.toString());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Log.e("MyCardSDK","PSDKApplication.RemoveApk : "+e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("MyCardSDK","PSDKApplication.RemoveApk : "+e.toString());
        }
        // Clearing these makes getClassLoader, getAssets, getResources and getTheme fall back to
        // the base objects. The static dexLoader is kept for a later loadApk.
        newLoader = null;
        assets = null;
        resources = null;
        theme = null;
    }
    //=================================================================//
    // To creates a new object that uses the APK resources
    //=================================================================//
    protected void loadResources() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Log.e("MyCardSDK","PSDKApplication.loadResources()");
        //利用新AssetManager添加被加載的APK資源

        AssetManager am = AssetManager.class.newInstance();
        // addAssetPath is a hidden AssetManager method, reached by reflection, that registers the
        // APK as an asset source.
        am.getClass().getMethod("addAssetPath", String.class).invoke(am, apkPath);
        assets = am;
        //根據新AssetManager生產新的Resources
        if (resources == null)
        {
            // getResources runs here while assets is set but resources is still null, so it
            // returns the base Resources, which supply the display metrics and configuration.
            resources = new Resources(assets, getResources().getDisplayMetrics(), getResources().getConfiguration());
        }

        //應用loadAPK的風格
        theme = resources.newTheme();
        // The APK's theme is always the platform's light, title-less, full-screen style.
        theme.applyStyle(android.R.style.Theme_Light_NoTitleBar_Fullscreen, true);
    }

    @Override
    public AssetManager getAssets() {
        return assets == null ? super.getAssets() : assets;
    }

    //=================================================================//
    // Returns the Dex loader
    //=================================================================//
    @Override
    public ClassLoader getClassLoader() {
        // Before loadApk, this returns the base loader. After loadApk it returns newLoader, and
        // after removeApk clears newLoader it returns originalLoader.
        if (originalLoader == null) {
            Log.e("MyCardSDK","PSDKApplication : super.getClassLoader()");
            return super.getClassLoader();
        }
        Log.e("MyCardSDK","PSDKApplication : "+(newLoader==null?"Oldloader":"newloader"));
        return newLoader == null ? originalLoader : newLoader;
    }

    //=================================================================//
    // Returns the resources.
    //=================================================================//
    @Override
    public Resources getResources() {
        // Both the Resources and the AssetManager must be set before the APK resources replace the
        // base ones.
        return resources == null || assets == null ? super.getResources() : resources;
    }

    //=================================================================//
    // Return the theme.
    //=================================================================//
    @Override
    public Resources.Theme getTheme() {
        return theme == null ? super.getTheme() : theme;
    }

    //=================================================================//
    // Returns the package name
    //=================================================================//
    @Override
    public String getPackageName()
    {
        // Returns "" whenever ready is false; ready starts true and onCreate sets it true again.
        return ready?getBaseContext().getPackageName():"";
    }


}
