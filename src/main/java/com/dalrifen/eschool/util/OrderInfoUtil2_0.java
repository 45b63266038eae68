/*
 * Builds the parameter set for a mobile payment order, turns it into a sorted, URL-encoded query
 * string, and produces an RSA signature over the same sorted pairs. buildOrderParam and getSign
 * should get the same map, since the signature covers the raw values while the order string
 * carries encoded ones.
 */
package com.dalrifen.eschool.util;

import android.text.format.DateFormat;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付宝订单参数的拼接与签名（客户端签名，仅用于BuyCardActivity.payV2）
 */
public class OrderInfoUtil2_0 {

    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2) {
        // One clock reading feeds both the timestamp and out_trade_no, so the order number is the
        // epoch milliseconds at which the map was built.
        long now = System.currentTimeMillis();
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_id", appId);
        map.put("method", "alipay.trade.app.pay");
        map.put("charset", "utf-8");
        // The rsa2 flag here should match the one later passed to getSign, or the declared
        // algorithm and the one actually used differ.
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        map.put("timestamp", DateFormat.format("yyyy-MM-dd HH:mm:ss", now).toString());
        map.put("version", "1.0");
        map.put("biz_content", "{\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"0.01\","
                + "\"subject\":\"校园卡\",\"out_trade_no\":\"" + now + "\"}");
        return map;
    }

    /**
     * key=urlencoded(value) joined with "&".
     */
    public static String buildOrderParam(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Sorting keeps the pairs in the same order getSign signs them, for example app_id,
        // biz_content, charset, method, sign_type, timestamp, version.
        for (String key : sortedKeys(params)) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(encode(params.get(key)));
        }
        return sb.toString();
    }

    /**
     * Signs the sorted raw "k=v&..." text; returns "sign=" + urlencoded signature.
     */
    public static String getSign(Map<String, String> params, String privateKey, boolean rsa2) {
        StringBuilder content = new StringBuilder();
        for (String key : sortedKeys(params)) {
            if (content.length() > 0) {
                content.append("&");
            }
            // Values go in unencoded here; only the finished signature gets URL-encoded.
            content.append(key).append("=").append(params.get(key));
        }
        try {
            // privateKey is expected as Base64 text of a PKCS#8 key.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(android.util.Base64.decode(privateKey, android.util.Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.toString().getBytes("UTF-8"));
            return "sign=" + encode(Base64Util.encode(signature.sign()));
        } catch (Exception e) {
            L.d(e.getMessage());
            // Any failure, such as bad key text or an unknown algorithm, yields an empty signature
            // instead of an exception.
            return "sign=";
        }
    }

    private static List<String> sortedKeys(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        return keys;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
