/*
 * Gathers device, telephony, Wi-Fi, CPU, signing-key, network and memory facts for the engine
 * through static methods that return plain values. Failures fall back to an empty string, to
 * NETWORN_NONE, or to null for getProcessName. Most methods read the activity stored by init, so
 * init has to run first. Without it, the methods that catch every exception return their fallback,
 * while getPackageName, getKeyHash and getMemoryInfo throw. Telephony and Wi-Fi access go through
 * two helpers that turn a missing system service into a checked exception, which the callers
 * catch. Memory data is not returned but pushed to native code through onMemoryInfo.
 */
package org.cocos2dx.lua.base;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lua.AppActivity;

public class DeviceInfo {
    /**
     * Set by init, this activity is the source of every Context, system service and package lookup
     * below; it is null until init runs.
     */
    private static AppActivity pActivity;

    /**
     * Codes returned by getNetWorkStatus: 0 means no usable network, and 6 means a mobile link
     * whose generation was not recognised.
     */
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_2G = 1;
    public static final int NETWORN_3G = 2;
    public static final int NETWORN_4G = 3;
    public static final int NETWORN_WIFI = 4;
    public static final int NETWORN_5G = 5;
    public static final int NETWORN_MOBILE = 6;

	/**
	 * Must be called before any method that reaches the activity; a later call replaces the stored
	 * activity.
	 */
	public static void init(AppActivity activity) {
		DeviceInfo.pActivity = activity;
	}
    public static final String getSystemName() {
        return "Android";
    }

    public static final String getSystemVersion() {
        // Example: release "10" with SDK level 29 gives "10(29)".
        return android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.SDK_INT +")";
    }

    public static final String getName() {
        return android.os.Build.MODEL;
    }

    public static final String getModel() {
        return getName();
    }

    public static final String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Returns the telephony device id rather than any Build serial field, so it shares
     * getDeviceId's fallbacks.
     */
    public static final String getSerial() {
        return getDeviceId();
    }

    public static final String getDeviceId() {
	    String deviceId = "";
		
		// Any failure inside the try is printed and leaves the empty string, for example a missing
		// activity, a null service or a security exception from the telephony call; if the call
		// itself returns null, null is returned.
		try {
            TelephonyManager telephonyManager = getTelephonyManager();
			deviceId = telephonyManager.getDeviceId();
		}
		catch(Exception ex) {
            ex.printStackTrace();
		}

		return deviceId;
    }

    /**
     * Both identifier methods return the same combined string as getMacAddress.
     */
    public static final String getIdentifierForVendor() {
        return getMacAddress();
    }

    public static final String getIdentifier() {
        return getMacAddress();
    }

    /**
     * Builds an identifier from the telephony device id followed by UuidFactory's device UUID,
     * without reading any hardware MAC address.
     */
    public static final String getMacAddress() {
        String macAddress = "";

        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            UuidFactory uuidFactory = new UuidFactory();
            // Java string concatenation turns a null device id into the text "null" before the
            // UUID; if either call throws, the whole value stays empty.
            macAddress = telephonyManager.getDeviceId() + uuidFactory.getDeviceUuid();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return macAddress;
    }

    public static final String getWifiMacAddress() {
        String macAddress = "";

        try {
            WifiManager wifiManager = getWifiManager();
            if (null == wifiManager) {
                throw new Exception("get WifiManager fail!");
            }
            // When Wi-Fi is off, it is switched on just for the read and switched off again, so
            // the read sees an enabled adapter and the radio is left off afterwards.
            if (wifiManager.isWifiEnabled()) {
                macAddress = wifiManager.getConnectionInfo().getMacAddress();
            }
            else {
                wifiManager.setWifiEnabled(true);
                macAddress = wifiManager.getConnectionInfo().getMacAddress();
                wifiManager.setWifiEnabled(false);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return macAddress;
    }

    public static final String getSimCountryCode() {
        String countryCode = "";
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            // The country code comes from the network the phone is registered on, not from the SIM
            // itself.
            countryCode = telephonyManager.getNetworkCountryIso();
        }
        catch(Exception ex) {
            System.out.println("java get sim card country code fail!");
            ex.printStackTrace();
        }

        return countryCode;
    }

    /**
     * Returns the SIM serial number, or the empty string after any failure, which is logged to
     * standard output without a stack trace.
     */
    public static final String getSimSerial() {
        String simSerial = "";

        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            simSerial = telephonyManager.getSimSerialNumber();
        }
        catch(Exception ex) {
            System.out.println("java get sim serial fail!");
            System.out.println(ex.toString());
        }
        
        return simSerial;
    }

    /**
     * Returns the Serial field of /proc/cpuinfo rather than a model name.
     */
    public static final String getCpuModel() {
        return getCpuSerial();
    }

    public static final String getCpuSerial() {
        String cpuSerial = "";
        InputStreamReader ir = null;
        LineNumberReader input = null;

        try {
            // Runs cat as a child process and reads its standard output line by line.
            Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            String line = "";
            while ((line = input.readLine()) != null) {
                // Every line containing "Serial" overwrites the value, so the last such line wins;
                // a file without one leaves the empty string.
                if (line.indexOf("Serial") > -1) {
                    // Takes the text after the first colon and trims it, so "Serial : 1234" gives
                    // "1234"; a line without a colon gives indexOf -1 plus 1 = 0, so the whole
                    // trimmed line is kept.
                    cpuSerial = line.substring(line.indexOf(":") + 1, line.length()).trim();
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally{
            // Runs even after a failure; closing the outer LineNumberReader also closes the inner
            // reader, so the second close has nothing left to do.
            try {
                if (null != input) {
                    input.close();
                }
                if (null != ir) {
                    ir.close();
                }
            }
            catch (Exception ex) {
                System.out.println("java get cpu reader stream close exception!");
                ex.printStackTrace();
            }
        }
        return cpuSerial;
    }

    /**
     * Hashes the app's first signing certificate with SHA-1 and Base64-encodes the digest; the
     * result is empty when the package has no signatures or the lookup fails.
     */
    public static String getKeyHash() {
        String hashStr = "";

        try {
            String pkgName = getPackageName();

            // GET_SIGNATURES fills info.signatures with the signing certificates of this package.
            PackageInfo info = pActivity.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if(info.signatures.length > 0){
	            Signature signature = info.signatures[0];
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            // Base64.DEFAULT wraps lines, so the encoded string ends with a newline.
	            hashStr = Base64.encodeToString(md.digest(),Base64.DEFAULT);
	        }
        } 
        catch (PackageManager.NameNotFoundException e) {
			Log.d("BLDS", "getKeyHash error:" + e.getCause().getMessage());
        }
        catch (NoSuchAlgorithmException e) {
			Log.d("BLDS", "getKeyHash error:" + e.getCause().getMessage());
        }
       
        return hashStr;
    }

    /**
     * Classifies the current connection into one of the NETWORN_ codes; any exception during the
     * lookup yields NETWORN_NONE.
     */
    public static final int getNetWorkStatus() {
    	int networkType = NETWORN_NONE;
    	try {
	        ConnectivityManager manager = (ConnectivityManager) pActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(manager == null) {
	        	return networkType;
	        }

	        // The active network decides availability here and, further down, supplies the mobile
	        // subtype number.
	        NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();

	        // 没有活动网络
	        if(activeNetInfo == null || !activeNetInfo.isAvailable()) {
	        	return networkType;
	        }

	    	// Wi-Fi is checked before mobile, so a connected or still-connecting Wi-Fi link
	    	// returns NETWORN_WIFI even if mobile data is also up.
	    	NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    	if(wifiInfo != null) {
	    		State state = wifiInfo.getState();
	    		if(state != null) {
	    			if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
	    				networkType = NETWORN_WIFI;
	    				return networkType;
	    			}
	    		}
	    	}

	    	NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    	if(mobileInfo != null) {
	    		State state = mobileInfo.getState();
		    	// The subtype name is read from the mobile entry, while the switch below uses the
		    	// active network's subtype number.
		    	String subTypeName = mobileInfo.getSubtypeName();
	    		if(null != state) {
	    			if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
				    	// Example: an active LTE link has subtype NETWORK_TYPE_LTE and returns
				    	// NETWORN_4G (3); an unlisted subtype falls to the name check in default.
				    	switch (activeNetInfo.getSubtype()) {
				            case TelephonyManager.NETWORK_TYPE_GPRS://2G
				            case TelephonyManager.NETWORK_TYPE_EDGE://2G
				            case TelephonyManager.NETWORK_TYPE_CDMA://2G
				            case TelephonyManager.NETWORK_TYPE_1xRTT://2G
				            case TelephonyManager.NETWORK_TYPE_IDEN://2G
				            case TelephonyManager.NETWORK_TYPE_GSM://2G
				                networkType = NETWORN_2G;
				                return networkType;
				            case TelephonyManager.NETWORK_TYPE_UMTS://3G
				            case TelephonyManager.NETWORK_TYPE_HSDPA://3G
				            case TelephonyManager.NETWORK_TYPE_HSUPA://3G
				            case TelephonyManager.NETWORK_TYPE_HSPA://3G
				            case TelephonyManager.NETWORK_TYPE_EVDO_0://3G
				            case TelephonyManager.NETWORK_TYPE_EVDO_A://3G
				            case TelephonyManager.NETWORK_TYPE_EVDO_B://3G
				            case TelephonyManager.NETWORK_TYPE_EHRPD://3G
				            case TelephonyManager.NETWORK_TYPE_HSPAP://3G
				            case TelephonyManager.NETWORK_TYPE_IWLAN://3G
				                networkType = NETWORN_3G;
				                return networkType;
				            case TelephonyManager.NETWORK_TYPE_LTE://4G
				                networkType = NETWORN_4G;
				                return networkType;
				        	case TelephonyManager.NETWORK_TYPE_NR: // 5G
				        		networkType = NETWORN_5G;
				                return networkType;
				            default:
				                // Only these three names count as 3G in the fallback, and any
				                // other name gives NETWORN_MOBILE; a null name throws here, and
				                // the catch below leaves NETWORN_NONE.
				                if (subTypeName.equalsIgnoreCase("TD-SCDMA") 
				                    || subTypeName.equalsIgnoreCase("WCDMA") 
				                    || subTypeName.equalsIgnoreCase("CDMA2000")) {
				                    networkType = NETWORN_3G;
				                    return networkType;
				                }
				                else {
				                    networkType = NETWORN_MOBILE;
				                    return networkType;
				                }
				        }
	    			}
	    		}
	    	}
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}

        // Reached when mobile is neither connected nor connecting, when there is no mobile entry,
        // or after a caught exception; the value is still NETWORN_NONE.
        return networkType;
    }

    public static final String getPackageName() {
        // Throws NullPointerException if init has not run, since nothing here catches it.
        return pActivity.getPackageName();
    }

    public static final String getPackageVersion() {
        String versionName = "";

        try {
            String pkgName = getPackageName();

            // Flag 0 asks only for basic package info; a lookup failure or a missing activity
            // leaves the empty string.
            versionName = pActivity.getPackageManager().getPackageInfo(pkgName, 0).versionName;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return versionName;
    }

    /**
     * Reads /proc/<pId>/cmdline, whose first line holds the process name; any Throwable, such as a
     * missing file, leaves null.
     */
    public static String getProcessName(int pId) {

        String processName = null;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pId + "/cmdline"));

            processName = reader.readLine();

            if (!TextUtils.isEmpty(processName)) {
                // trim drops characters up to the space at either end, including NUL bytes that
                // pad the cmdline text.
                processName = processName.trim();
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * Reports memory by calling the native onMemoryInfo on the calling thread instead of returning
     * a value; it throws if init has not run.
     */
    public static final void getMemoryInfo() {
		ActivityManager manager = (ActivityManager)pActivity.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo memoryInfo = new MemoryInfo();
		manager.getMemoryInfo(memoryInfo);

		// availMem and totalMem are in bytes, as ActivityManager reports them.
		onMemoryInfo(memoryInfo.lowMemory, memoryInfo.availMem, memoryInfo.totalMem);
    }

    /**
     * Turns a null TELEPHONY_SERVICE into a checked Exception so that each caller's catch returns
     * its fallback.
     */
    public static TelephonyManager getTelephonyManager() throws Exception {
        TelephonyManager telephonyManager = (TelephonyManager) pActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            throw new Exception("get TelephoneyManager fail!");
        }
        return telephonyManager;
    }
    
    private static WifiManager getWifiManager() throws Exception {
        // Looks up WIFI_SERVICE through the application context, while the other lookups use the
        // activity directly.
        WifiManager wifiManager = (WifiManager) pActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null == wifiManager) {
            throw new Exception("get WifiManager fail!");
        }
        return wifiManager;
    }

	/**
	 * Implemented in native code and called by getMemoryInfo.
	 */
	public static native void onMemoryInfo(boolean lowMemory, long availMem, long totalMem);
}
