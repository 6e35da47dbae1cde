/*
 * Performs one blocking HTTP request and returns the body as text, either directly through
 * requestSyncCall or through call as a Callable for an executor. The static factories pick a
 * constructor that fixes the URL and optionally a body, a content type or basic credentials.
 * connectToApi then chooses POST for a non-empty body and GET otherwise, sends the body as UTF-8
 * and reads the reply through convertStreamToString into the response field, which requestSyncCall
 * returns.
 */
package com.welrenex.molpaysdk.net;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Helper class to wrap http request to api
 *
 */
public class ApiConnection implements Callable<String> {

    private URL url;
    private String requestBody;
    /**
     * Last reply text; it keeps its earlier value, null on a new instance, if the request throws
     * before the body is read.
     */
    private String response;
    private String username;
    private String password;
    private String contentType;

    /**
     * Sent on every request as the SDK-Version header.
     */
    public final static String SDK_VERSION = "5.1.3";
    public final static String CONTENT_TYPE_LABEL = "Content-Type";
    public static final String CONTENT_TYPE_VALUE_ENCODED = "application/x-www-form-urlencoded; charset=utf-8";
    public static final String CONTENT_TYPE_VALUE_JSON = "application/json; charset=utf-8";


    private ApiConnection(String url) throws MalformedURLException {
        // new URL rejects a malformed string here, so a bad address fails at creation rather than
        // at request time.
        this.url = new URL(url);
    }

    private ApiConnection(String url, String contentType) throws MalformedURLException {
        this.url = new URL(url);
        this.contentType = contentType;
    }

    private ApiConnection(String url, String requestBody, String contentType) throws MalformedURLException {
        this.url = new URL(url);
        this.contentType = contentType;
        this.requestBody = requestBody;
    }

    private ApiConnection(String url, String requestBody, String username, String password) throws MalformedURLException {
        this.url = new URL(url);
        this.requestBody = requestBody;
        this.username = username;
        this.password = password;
    }


    public static ApiConnection createGET(String url) throws MalformedURLException {
        return new ApiConnection(url);
    }

    public static ApiConnection createGET(String url, String contentType) throws MalformedURLException {
        return new ApiConnection(url, contentType);
    }

    public static ApiConnection createPOST(String url, String requestBody, String contentType) throws MalformedURLException {
        return new ApiConnection(url, requestBody, contentType);
    }

    /**
     * Only this factory sets credentials, which become a Basic Authorization header; it leaves
     * contentType null, so the form-encoded default applies.
     */
    public static ApiConnection createPOST(String url, String bodyContent, String username, String password) throws MalformedURLException {
        return new ApiConnection(url, bodyContent, username, password);
    }

    public String requestSyncCall(){

        // A null body means GET; an empty string also ends up as GET, because connectToApi checks
        // emptiness too.
        if(requestBody==null){
            connectToApi();
        } else {
            connectToApi(requestBody);
        }
        return response;

    }

    private void connectToApi() {
        connectToApi(null);
    }

    private void connectToApi(String bodyContent) {

        try {

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            if (username != null && password != null) {
                // Basic credentials as the platform would send them, on this request alone
                conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes("ISO-8859-1"), Base64.NO_WRAP));
            }

            // Connect and read each wait at most 20 seconds; the values are milliseconds.
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            // Default type; setRequestProperty replaces it when contentType is non-empty, so a
            // JSON POST sends only the JSON type.
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestProperty("SDK-Version", SDK_VERSION);

            if(bodyContent!=null&&!bodyContent.isEmpty()){
                conn.setRequestMethod("POST");
            } else {
                conn.setRequestMethod("GET");
            }

            if(contentType!=null&&!contentType.isEmpty()){
                conn.setRequestProperty(CONTENT_TYPE_LABEL, contentType);
            }

            conn.setDoInput(true);
            // Output is enabled only when there is a body, and it must be set before
            // getOutputStream is opened.
            conn.setDoOutput(bodyContent!=null&&!bodyContent.isEmpty());

            if(bodyContent!=null&&!bodyContent.isEmpty()){
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(bodyContent);
                writer.flush();
                writer.close();
                os.close();
            }

            // getInputStream throws for HTTP error statuses such as 404 or 500, which lands in the
            // catch and leaves response unset.
            InputStream in = new BufferedInputStream(conn.getInputStream());

            response = convertStreamToString(in);
        } catch (IOException e) {
        }

    }

    public final static boolean isDebug = false;

    public String convertStreamToString(java.io.InputStream is) {
        // Decodes with the platform default charset and rejoins lines with '\n', so "a\r\nb" comes
        // back as "a\nb\n"; an empty body gives "".
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line = r.readLine()) != null) {
                total.append(line).append('\n');
            }
        } catch (IOException e) {
            //nothing
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // nothing
            }
        }
        return total.toString();
    }

    @Override
    public String call() throws Exception {
        // Lets an ExecutorService run the request off the calling thread and hand back the body
        // through a Future.
        return requestSyncCall();
    }

}
