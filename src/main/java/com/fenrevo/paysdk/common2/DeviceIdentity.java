/*
 * Provides one device UUID shared by all instances through a static field, plus an MD5 hex helper
 * that FileStorage uses. The first constructor call loads the UUID from hcplaydata.txt in the
 * legacy shared folder. Failing that, it derives the UUID from ANDROID_ID and the build serial, or
 * makes a random one, and then writes it back. getDeviceId needs a constructor call first, because
 * deviceUuid stays null until then.
 */
package com.fenrevo.paysdk.common2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIdentity {
	protected static volatile UUID deviceUuid = null;
	protected static boolean loadedFromFile = false;

	@SuppressLint("HardwareIds")
	public DeviceIdentity(Context context) {

		// Double-checked locking on the volatile field ensures that only one thread creates the
		// UUID.
		if (deviceUuid == null) {
			synchronized (DeviceIdentity.class) {
				if (deviceUuid == null) {

					loadedFromFile = false;

					String fileContent = FileStorage.readFile(context, "hcplaydata.txt", true, true);

					if (fileContent != null) {
						// Newlines are stripped so that a trailing line break does not make
						// UUID.fromString reject the content.
						fileContent = fileContent.replace("\n", "");
					}

					boolean valid = false;

					if (fileContent != null) {
						valid = true;

						try {
							deviceUuid = UUID.fromString(fileContent);
						} catch (IllegalArgumentException e) {
							// 文件内容损坏时重新生成并写回
							valid = false;
						}
						// Set even when parsing failed, but the !valid branch below resets it to
						// false so that the new UUID gets written.
						loadedFromFile = true;
					}

					if (!valid) {
						try {
							String serial;
							serial = android.os.Build.class.getField("SERIAL")
									.get(null).toString();

							// nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID
							// and serial always yield the same id. Any exception, including from
							// reading SERIAL by reflection, falls back to a random UUID.
							deviceUuid = UUID.nameUUIDFromBytes((Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + serial).getBytes("utf8"));

						} catch (Exception e) {
							deviceUuid = UUID.randomUUID();
						}
						loadedFromFile = false;
					}
				}
			}
		}

		// Runs on every construction until a write succeeds, so a failed save is retried by the
		// next instance.
		if (loadedFromFile == false && deviceUuid != null) {
			loadedFromFile = FileStorage.writeFile(context, "hcplaydata.txt", deviceUuid.toString(), true, true);
		}
	}

	public String getDeviceId() {
		return deviceUuid.toString();
	}

	public static final class Md5Util {

		public static final String md5Hex(byte[] dataBytes) {
			char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };

			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(dataBytes);
				byte[] digest = md.digest();

				char[] hexChars = new char[digest.length * 2];

				int k = 0;
				for (byte b : digest) {
					// Each byte gives two lowercase hex characters, high nibble first. For example
					// 0xAB sign-extends to 0xFFFFFFAB, and >>> 4 & 0xf gives 0xA and then 0xB,
					// producing "ab". A 16-byte MD5 digest therefore yields 32 characters.
					hexChars[k++] = hexDigits[b >>> 4 & 0xf];
					hexChars[k++] = hexDigits[b & 0xf];
				}

				return new String(hexChars);
			} catch (Exception e) {
			}
			// Reached only when the MD5 algorithm is unavailable.
			return null;
		}

	}


}
