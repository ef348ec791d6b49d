package com.pi.app.print.gcp.common;

import android.content.Context;
import android.content.Intent;

import com.pi.app.print.CSProcessInputAndProgressScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedOutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * This is a Utility class which works as a client and manages
 * Connection and Communication with GCP Server
 *
 */
public class CSGCPClient {

    private ArrayList<NameValuePair> params;
    private ArrayList<NameValuePair> headers;

    private String url;
    private int responseCode;
    /**
     * Reason phrase of the last response. It is set only when a response arrives.
     */
    private String message;
    /**
     * Holds the body of the last response, or an exception message after an I/O or other failure.
     * It is not cleared between requests, so a response without a body keeps the earlier value.
     */
    private String response;
    /**
     * Used only by POSTDIRECT, which calls length() on it, so AddPostDataStr must be called first.
     */
    private String postData;

    /**
     * Method to get response
     *
     * @return Response String
     */
    public String getResponse() {
        return response;
    }

    /**
     * Utility method which returns error message during errors
     *
     * @return Error Message String
     */
    public String getErrorMessage() {
        return message;
    }

    /**
     * Method which returns response code
     *
     * @return Response code int
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Constructor method which accepts URL
     *
     * @param url URL to which client object has to be initialized
     */
    public CSGCPClient(String url) {
        this.url = url;
        params = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();
    }

    /**
     * adds a parameters to NVP
     *
     * @param name  - Name of the parameter
     * @param value - Value of the parameter
     */
    public void AddParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    /**
     * adds a headers to NVP
     *
     * @param name  - Header Name
     * @param value - Header Value
     */
    public void AddHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    /**
     * Executes Get/POST method
     *
     * @param method Specify the HTTP Method GET, POST or POSTDIRECT
     * @throws Exception Http protocol exception
     */
    public void Execute(RequestMethod method) throws Exception {
        // GET puts params in the query string and POST form-encodes them. POSTDIRECT sends
        // postData as the body and ignores params.
        switch (method) {
            case GET: {
                // add parameters
                String combinedParams = "";
                // Only values are URL-encoded, and names are sent as given. For example, a=1 and
                // b="x y" give "?a=1&b=x+y".
                if (!params.isEmpty()) {
                    combinedParams += "?";
                    for (NameValuePair p : params) {
                        String paramString = p.getName() + "="
                                + URLEncoder.encode(p.getValue(), "UTF-8");
                        // A length over 1 means a pair already follows "?", so "&" is needed as a
                        // separator.
                        if (combinedParams.length() > 1) {
                            combinedParams += "&" + paramString;
                        } else {
                            combinedParams += paramString;
                        }
                    }
                }

                HttpGet request = new HttpGet(url + combinedParams);

                // add headers
                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                executeRequest(request, url);


                break;
            }
            case POST: {
                HttpPost request = new HttpPost(url);

                // add headers
                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                if (!params.isEmpty()) {
                    // The body is sent as form-urlencoded UTF-8, and with no params no body is
                    // set.
                    request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                }

                executeRequest(request, url);

                break;
            }

            case POSTDIRECT: {
                HttpPost request = new HttpPost(url);

                // add headers
                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                // An empty string sends the POST with no body.
                if (postData.length() != 0) {
                    StringEntity passEntity = new StringEntity(postData);
                    request.setEntity(passEntity);
                }

                executeRequest(request, url);

                break;
            }

        }
    }

    /**
     * Executes the a http request and gets response
     *
     * @param request HttpUriRequest object
     * @param url     URL string
     */
    public void executeRequest(HttpUriRequest request, String url) {
        // A new client is created for each request, so no connection or cookie state is shared
        // between calls.
        HttpClient client = new DefaultHttpClient();

        HttpResponse httpResponse;

        try {
            httpResponse = client.execute(request);
            // After an exception, responseCode and message keep the values from an earlier
            // request.
            responseCode = httpResponse.getStatusLine().getStatusCode();
            message = httpResponse.getStatusLine().getReasonPhrase();

            HttpEntity entity = httpResponse.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                response = convertStreamToString(instream);

                // Closing the input stream will trigger connection release
                instream.close();
            }
            client.getConnectionManager().shutdown();

        } catch (ClientProtocolException e) {
            // A protocol error leaves response unchanged, while the other failures overwrite it
            // with the exception message.
            client.getConnectionManager().shutdown();
            e.printStackTrace();
        } catch (IOException e) {
            client.getConnectionManager().shutdown();
            response = e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
            client.getConnectionManager().shutdown();
            response = e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Used to download job
     *
     * @param jobURL URL from which job has to be downloaded from
     * @return 0 on success, RETVAL_FAILURE_DEFLOGIN if login failed, -1 on error
     */
    public int downloadFile(String jobURL, String printerID, String jobID, PipedOutputStream pos) {
        // Streams the job into the pipe without closing it, and the caller owns both pipe ends.
        // Returns 0 on success, RETVAL_FAILURE_DEFLOGIN on failed login, and -1 on any exception.
        int retVal = 0;
        try {

            String serviceAuth = CSGCPCommonFunctions.defaultLogin();

            // An empty token means login failed, and no request is sent.
            if (!serviceAuth.equalsIgnoreCase("")) {

                // Create a URL for the desired page
                URL url = new URL(jobURL);

                // Open a connection to that URL to get the content
                HttpURLConnection httpc = (HttpURLConnection) url.openConnection();

                // Set the request type to GET
                httpc.setRequestMethod("GET");

                // Add the request header
                httpc.addRequestProperty("X-CloudPrint-Proxy", "Google-JS");
                // The token from defaultLogin is sent with the GoogleLogin auth scheme.
                httpc.addRequestProperty("Authorization", "GoogleLogin auth=" + serviceAuth);
                httpc.setDoOutput(false);

                // Make the connection
                httpc.connect();

                InputStream in = httpc.getInputStream();

                int len = 0;
                byte[] buffer = new byte[10240];
                int totalbytes = 0;
                CSGCPCommonFunctions.log("writing to PipedOutputStream: ");
                try {
                    while ((len = in.read(buffer)) > 0) {
                        // PipedOutputStream.write blocks while the pipe is full, so the reading end
                        // must be drained on another thread.
                        pos.write(buffer, 0, len);
                        totalbytes += len;
                        CSGCPCommonFunctions.log("Bytes read = " + totalbytes + "\n");
                    }
                } finally {
                    in.close();
                }

                CSGCPCommonFunctions.log("Download completed... Size : " + totalbytes);

            } else {
                CSGCPCommonFunctions.logError("Login to GCP service failed");
                retVal = CSGCPCommonFunctions.RETVAL_FAILURE_DEFLOGIN;
            }

        } catch (Exception e) {
            CSGCPCommonFunctions.log("Download Failed: Error: " + e.getMessage() + "\n");
            // Bytes written before the failure are already in the pipe.
            retVal = -1;

        }
        return retVal;
    }

    /**
     * Used to download job
     *
     * @param jobURL URL from which job has to be downloaded from
     * @return 0 on success, RETVAL_FAILURE_DEFLOGIN if login failed, 1 if nothing was written
     */
    public int downloadPWGRasterData(String jobURL, String fileName, Context context) {
        // Progress goes through the shared static _csJobStatus, and a "GCP DOWNLOAD UPDATE"
        // broadcast follows each change. Returns 0 when data was written, 1 when nothing was
        // written or on an exception, and RETVAL_FAILURE_DEFLOGIN on failed login.
        try {
            String serviceAuth = CSGCPCommonFunctions.defaultLogin();
            if (!serviceAuth.equalsIgnoreCase("")) {
                // Create a URL for the desired page
                URL url = new URL(jobURL);
                // Open a connection to that URL to get the content
                HttpURLConnection httpc = (HttpURLConnection) url.openConnection();
                // Set the request type to GET
                httpc.setRequestMethod("GET");
                // Add the request header
                httpc.addRequestProperty("X-CloudPrint-Proxy", "Google-JS");
                httpc.addRequestProperty("Authorization", "GoogleLogin auth=" + serviceAuth);
                // Asks the server for PWG raster output.
                httpc.addRequestProperty("Accept", "image/pwg-raster");
                httpc.setDoOutput(false);
                // Make the connection
                httpc.connect();
                InputStream in = httpc.getInputStream();

                // available() counts only bytes readable without blocking, not the total size.
                // When it is 0, an estimate of 5 * 1024 * 1000 = 5,120,000 bytes is used instead.
                CSProcessInputAndProgressScreen._csJobStatus.setTotalDownloadChunks(in.available());

                if (in.available() <= 0) {
                    CSProcessInputAndProgressScreen._csJobStatus.setTotalDownloadChunks(5 * 1024 * 1000);
                }

                if (context != null) {
                    context.sendBroadcast(new Intent("GCP DOWNLOAD UPDATE"));
                }

                File imageFile = new File(fileName);


                FileOutputStream pos = null;
                int len = 0;
                byte[] buffer = new byte[10240];
                int totalbytes = 0;
                try {
                    pos = new FileOutputStream(imageFile);
                    while ((len = in.read(buffer)) > 0) {
                        pos.write(buffer, 0, len);
                        totalbytes += len;
                        // When the estimate is reached, it grows to the bytes read plus 500 KB. For
                        // example, 5,130,240 read against 5,120,000 gives 5,642,240.
                        if (totalbytes >= CSProcessInputAndProgressScreen._csJobStatus.getTotalDownloadChunks()) {
                            CSProcessInputAndProgressScreen._csJobStatus.setTotalDownloadChunks(totalbytes + 500 * 1024);
                        }
                        CSProcessInputAndProgressScreen._csJobStatus.setNumChunksDownloaded(totalbytes);
                        if (context != null) {
                            context.sendBroadcast(new Intent("GCP DOWNLOAD UPDATE"));
                        }
                        //check and break if download error occured.
                        if (CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() != 0) {
                            totalbytes = 0;
                            break;
                        }
                    }
                    // The final total is the actual byte count, so progress reads as complete, or 0
                    // after an abort.
                    CSProcessInputAndProgressScreen._csJobStatus.setTotalDownloadChunks(totalbytes);
                } finally {
                    in.close();
                    if (pos != null) {
                        pos.close();
                    }
                    httpc.disconnect();
                }
                CSGCPCommonFunctions.log("Download completed... Size : " + totalbytes);
                // A return of 1 means no data, although an empty file may still have been created.
                if (totalbytes == 0) {
                    return 1; //Temp file is not written
                } else {
                    return 0;
                }
            } else {
                CSGCPCommonFunctions.logError("Login to GCP service failed");
                return CSGCPCommonFunctions.RETVAL_FAILURE_DEFLOGIN;
            }
        } catch (Exception e) {
            CSGCPCommonFunctions.log("Download Failed: Error: " + e.getMessage() + "\n");
        }
        // Exceptions also return 1, which callers cannot tell apart from an empty download.
        return 1; //Temp file is not written
    }


    /**
     * Same steps as downloadFile, but writes to fileName. Returns 0, RETVAL_FAILURE_DEFLOGIN, or
     * -1.
     */
    public int downloadPDFFile(String jobURL, String printerID, String jobID, String fileName) {
        int retVal = 0;
        try {
            String serviceAuth = CSGCPCommonFunctions.defaultLogin();
            if (!serviceAuth.equalsIgnoreCase("")) {
                // Create a URL for the desired page
                URL url = new URL(jobURL);
                // Open a connection to that URL to get the content
                HttpURLConnection httpc = (HttpURLConnection) url.openConnection();

                // Set the request type to GET
                httpc.setRequestMethod("GET");
                // Add the request header
                httpc.addRequestProperty("X-CloudPrint-Proxy", "Google-JS");
                httpc.addRequestProperty("Authorization", "GoogleLogin auth=" + serviceAuth);
                httpc.setDoOutput(false);
                // Make the connection
                httpc.connect();

                InputStream in = httpc.getInputStream();
                CSGCPCommonFunctions.log("writing to file: " + fileName);
                File imageFile = new File(fileName);
                FileOutputStream pos = null;
                int len = 0;
                byte[] buffer = new byte[10240];
                int totalbytes = 0;
                try {
                    // An existing file at this path is truncated.
                    pos = new FileOutputStream(imageFile);
                    while ((len = in.read(buffer)) > 0) {
                        pos.write(buffer, 0, len);
                        totalbytes += len;
                        CSGCPCommonFunctions.log("Bytes read = " + totalbytes + "\n");
                    }
                } finally {
                    in.close();
                    if (pos != null) {
                        pos.close();
                    }
                }
                CSGCPCommonFunctions.log("Download completed... Size : " + totalbytes);

            } else {
                CSGCPCommonFunctions.logError("Login to GCP service failed");
                retVal = CSGCPCommonFunctions.RETVAL_FAILURE_DEFLOGIN;
            }

        } catch (Exception e) {
            CSGCPCommonFunctions.log("Download Failed: Error: " + e.getMessage() + "\n");
            retVal = -1;

        }
        return retVal;
    }

    /**
     * Reads the whole input stream into a string, one line per row
     *
     * @param is Input stream Object
     * @return Response String
     */
    private static String convertStreamToString(InputStream is) {

        // No charset is given, so the platform default is used, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Line endings are normalised and every line, including the last, ends in "\n".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here even after a read error.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Gets response params
     *
     * @return Returns NVP which has Name Value Pairs
     */
    public ArrayList<NameValuePair> getRetParams() {
        // Parses the response as key=value lines, keeping only lines that split into exactly two
        // parts. "Auth=abc" is kept, while "a=b=c" and "Auth=" are dropped.
        String line;
        BufferedReader br = new BufferedReader(new StringReader(response));
        ArrayList<NameValuePair> retVals = new ArrayList<NameValuePair>();
        try {
            while ((line = br.readLine()) != null) {
                String[] data = line.split("=");
                if (data.length == 2) {
                    retVals.add(new BasicNameValuePair(data[0], data[1]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retVals;
    }

    public void AddPostDataStr(String postDataStr) {
        postData = postDataStr;
    }

    public enum RequestMethod {
        GET,
        POST,
        POSTDIRECT
    }
}
