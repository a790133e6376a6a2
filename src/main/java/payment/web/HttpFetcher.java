/*
 * Performs a blocking HTTP GET and returns the whole response body as one string. fetchText
 * appends any ContentValues to the URL as query parameters and opens the connection with 30-second
 * connect and read timeouts. It then reads the body line by line and joins the lines. fetchLogged
 * wraps fetchText with a log line before the request and another after it.
 */
package payment.web;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {
    public static String fetchText(String url, ContentValues params) throws IOException {
        // 1.获取url对象，参数附在查询字串
        if (params != null) {
            Uri.Builder query = Uri.parse(url).buildUpon();
            for (String key : params.keySet()) {
                query.appendQueryParameter(key, params.getAsString(key));
            }
            url = query.build().toString();
        }
        URL requestUrl = new URL(url);
        // 2.获取HttpURLConnection
        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
        // 3.设置超时时间，设置只读数据

        conn.setDoInput(true);
        conn.setConnectTimeout(30 * 1000);
        conn.setReadTimeout(30 * 1000);
        conn.setRequestProperty("accept", "*/*");

        // 4.打开连接
        conn.connect();
        // 5.获取输入流
        InputStream in = conn.getInputStream();
        //字节流转字符流，字符流转字符缓存流，提升性能
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);
        String s = "";
        String res = "";
        // readLine drops the line terminators, so a body of "a\nb" comes back as "ab", and an
        // empty body yields the empty string.
        while ((s = br.readLine()) != null) {
            // 6.获取数据
            res += s;
        }
        // 7.释放资源
        isr.close();
        conn.disconnect();
        return res;
    }

    public static String fetchLogged(String url, ContentValues params) throws IOException {
        Log.e("getByHttpURLConnection", url + "\nGet    = " + (params == null ? "" : params.toString()));
        // Any IOException from fetchText propagates, so the result line is logged only when the
        // request succeeds.
        String res = fetchText(url, params);
        Log.e("getByHttpURLConnection", url + "\nResult = " + res);
        return res;
    }

}
