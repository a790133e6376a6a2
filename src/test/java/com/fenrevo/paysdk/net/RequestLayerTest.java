/*
 * Drives BasePost through a Probe subclass whose handler writes into two static fields: answer on
 * success, and failure as "code msg" otherwise. The post helper clears both, sends, and waits
 * until one is set, so each check reads the outcome of the latest post. One test reads the server
 * log for the decoded register fields and checks that a locally built signed body hides the
 * account. The other walks a server state, a non-JSON reply and an unreachable host through to
 * onFailure and the toast.
 */
package com.fenrevo.paysdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenrevo.open.Game;
import com.fenrevo.paysdk.model.ApiUrls;
import com.teco.kp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import sdkserver.SdkServer;

/** The request layer: the signed, encrypted body the server reads, and BaseRequest's error paths. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /**
     * Package-visible so BackgroundPostTest can wait on the same success result.
     */
    static JSONObject answer;
    private static String failure;

    /** A register post whose handler records what BaseRequest hands on. */
    static class Probe extends BasePost {
        Probe(String url, String account) {
            this.url = url;
            this.account = account;
            requestHandler = new BaseRequest() {
                protected void onSuccess(Context context, JSONObject json) {
                    answer = json;
                }

                // Returning false leaves every error code to BaseRequest's own handling, which the
                // second test expects to end in both a toast and onFailure.
                protected boolean handleCustomError(Context context, int code, String msg) {
                    return false;
                }

                protected void onFailure(Context context, int code, String msg) {
                    failure = code + " " + msg;
                }
            };
        }

        /**
         * The server log line also carries fgame_id, so the map arrives with fields already in it;
         * only these two are added here.
         */
        protected Map<String, String> buildParams(Map<String, String> params) {
            params.put("account", account);
            params.put("password", "probePw1");
            return params;
        }
    }

    private static void post(String url, String account) throws Exception {
        answer = null;
        failure = null;
        new Probe(url, account).post(Game.game);
        // Both fields were nulled first, so only this post's callback can end the wait.
        Game.until(() -> answer != null || failure != null);
    }

    @Test
    public void serverReadsSignedEncryptedBody() throws Exception {
        Game.start();
        post(ApiUrls.getRegisterUrl(), "probe001");
        assertEquals(32, answer.getString("openid").length());
        String line = SdkServer.log().stream().filter(l -> l.startsWith("POST /hcsdk/Register/hcregister") && l.contains("account=probe001")).findFirst().get();
        assertTrue(line, line.contains("fgame_id=1001") && line.contains("password=probePw1"));

        // Builds a body directly to check its shape: the data field must not contain the plain
        // account and ends with a version suffix.
        JSONObject body = new JSONObject(PostParamUtil.buildSignedBody(Map.of("account", "probe001")));
        assertFalse(body.getString("data").contains("probe001"));
        assertTrue(body.getString("data").endsWith("version:1.0.0"));
    }

    @Test
    public void errorStatesReachToastAndOnFailure() throws Exception {
        Game.start();
        post(ApiUrls.getRegisterUrl(), "probe002");
        post(ApiUrls.getRegisterUrl(), "probe002"); // the same account again: the server's state and msg
        // The first post registered probe002, so the second gets the server's state 2 and its
        // message, passed unchanged to onFailure and to the toast.
        assertEquals("2 账号已存在或不可用", failure);
        assertEquals("账号已存在或不可用", ShadowToast.getTextOfLatestToast());

        post(ApiUrls.getUserRegServerUrl(), "probe003"); // not JSON
        // A reply that is not JSON maps to code -1 with the LOGIN_FAILED text; the connection
        // failure below maps to -2 with NET_ERROR.
        assertEquals("-1 " + Game.game.getString(R.string.LOGIN_FAILED), failure);
        assertEquals(Game.game.getString(R.string.LOGIN_FAILED), ShadowToast.getTextOfLatestToast());

        post("http://localhost:1/hcsdk/Register/hcregister", "probe004"); // nothing listens
        assertEquals("-2 " + Game.game.getString(R.string.NET_ERROR), failure);
        assertEquals(Game.game.getString(R.string.NET_ERROR), ShadowToast.getTextOfLatestToast());
    }
}
