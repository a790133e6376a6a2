/*
 * Turns a parameter map into the signed, encrypted request body and computes bare signatures.
 * Entries are sorted by key; the values are concatenated in that order for the signature, and the
 * map becomes a JSON object. buildSignedBody encrypts that JSON with AesEncryptor and wraps it
 * with the game id and sign; signParams returns only the signature, using a caller-given tag in
 * place of the sign key.
 */
package com.fenrevo.paysdk.net;

import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.RequestSigner;
import com.fenrevo.paysdk.config.BuildInfo;
import com.fenrevo.paysdk.model.GameInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostParamUtil {

    public static String buildSignedBody(Map<String, String> params) {
        // A null or empty map gives an empty string, which BasePost then sends as the body.
        if (params == null || params.size() < 1) return "";
        List<Map.Entry<String, String>> entries =
                new ArrayList<Map.Entry<String, String>>(params.entrySet());
        String signTemp = "";
        //排序
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });
        //添加参数
        JSONObject data = new JSONObject();
        try {
            for (Map.Entry<String, String> e : entries) {
                // Keys are trimmed for the JSON but sorted untrimmed, so a leading space can
                // change the order.
                data.put(e.getKey().trim(), e.getValue());
                // Values are joined with no separator, so "ab"+"c" and "a"+"bc" give the same sign
                // text.
                signTemp += e.getValue();
            }

            String json = data.toString();

            AesEncryptor aesEncryptor = new AesEncryptor();
            Logger.debug("PostParamUtil", "data base length:" + json.length());
            String encryptData = aesEncryptor.encrypt(json);
            JSONObject jsonEncrypt = new JSONObject();
            jsonEncrypt.put("fgame_id", GameInfo.getInstance().getGameId());
            // The literal "version:" and the build version follow the Base64 text directly, with
            // no separator.
            String versionedData = encryptData + "version:" + BuildInfo.version;
            jsonEncrypt.put("data", versionedData);
            // Only the concatenation's outer whitespace is trimmed before the sign key is
            // appended.
            jsonEncrypt.put("sign", RequestSigner.sign(signTemp.trim() + GameInfo.getInstance().getSignKey()));
            Logger.debug("PostParamUtil", jsonEncrypt.toString());
            return jsonEncrypt.toString();
        } catch (JSONException e) {

        }

        return "";
    }

    /**
     * Same sort and concatenation as buildSignedBody, but appTag replaces the game's sign key and
     * no body is built.
     */
    public static String signParams(Map<String, String> params, String appTag) {
        if (params == null || params.size() < 1) {
            return "";
        }

        List<Map.Entry<String, String>> entries =
                new ArrayList<Map.Entry<String, String>>(params.entrySet());
        String signTemp = "";
        //排序
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });
        //添加参数
        JSONObject data = new JSONObject();
        try {
            for (Map.Entry<String, String> e : entries) {
                data.put(e.getKey().trim(), e.getValue());
                signTemp += e.getValue();
            }

            String resultSign = signTemp.trim() + appTag;
            return RequestSigner.sign(resultSign);
        } catch (JSONException e) {
        }
        return "";

    }
}
