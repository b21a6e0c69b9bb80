/*
 * Static helpers that supply the site's base address and fetch a URL as text, returning marker
 * strings instead of throwing on failure.
 */
package com.pelbelor.web.utils;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;

public class PublicTools {

    public static String getNetAdress() {
        return System.getProperty("netAdress", "http://127.0.0.1:8080");
    }

    /** GETs url: the UTF-8 body on 200, "overtime" on a timeout, else "error". */
    public static String visitGetNet(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                return "error";
            }
            // Because \\A matches only at the start of input, next() returns the whole body as one
            // token; an empty body yields no token, so an empty string is returned.
            Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            return in.hasNext() ? in.next() : "";
        } catch (SocketTimeoutException e) {
            return "overtime";
        } catch (Exception e) {
            return "error";
        }
    }
}
