/*
 * Base64-encodes bytes as a single line, since NO_WRAP omits line breaks.
 */
package com.fenrevo.paysdk.common2;

import android.util.Base64;

public class BytesUtil {

    public static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
