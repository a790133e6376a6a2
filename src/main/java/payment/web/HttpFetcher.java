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
    public static String fetchText(String url2, ContentValues cv2) throws IOException {
        // 1.获取url对象，参数附在查询字串
        if (cv2 != null) {
            Uri.Builder query = Uri.parse(url2).buildUpon();
            for (String key : cv2.keySet()) {
                query.appendQueryParameter(key, cv2.getAsString(key));
            }
            url2 = query.build().toString();
        }
        URL url = new URL(url2);
        // 2.获取HttpURLConnection
        HttpURLConnection conn1 = (HttpURLConnection) url.openConnection();
        // 3.设置超时时间，设置只读数据

        conn1.setDoInput(true);
        conn1.setConnectTimeout(30 * 1000);
        conn1.setReadTimeout(30 * 1000);
        conn1.setRequestProperty("accept", "*/*");

        // 4.打开连接
        conn1.connect();
        // 5.获取输入流
        InputStream in = conn1.getInputStream();
        //字节流转字符流，字符流转字符缓存流，提升性能
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);
        String s = "";
        String res = "";
        while ((s = br.readLine()) != null) {
            // 6.获取数据
            res += s;
        }
        // 7.释放资源
        isr.close();
        conn1.disconnect();
        return res;
    }

    public static String fetchLogged(String url, ContentValues cv2) throws IOException {
        Log.e("getByHttpURLConnection", url + "\nGet    = " + (cv2 == null ? "" : cv2.toString()));
        String res = fetchText(url, cv2);
        Log.e("getByHttpURLConnection", url + "\nResult = " + res);
        return res;
    }

}
