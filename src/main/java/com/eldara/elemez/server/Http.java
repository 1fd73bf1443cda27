/*
 * Performs HTTP GET and multipart file upload, each gated first by Dispatcher.canSend and each
 * using a fresh AndroidHttpClient that is closed in a finally block. A non-OK dispatcher result
 * becomes CannotSendException before any request is built, and any status other than 200 becomes
 * HttpStatusException through checkStatusOk. The Context given at construction is shared by the
 * send check and client creation.
 */
package com.eldara.elemez.server;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.eldara.elemez.logger.Logger;
import com.eldara.reyna.Dispatcher;
import com.eldara.reyna.Dispatcher.Result;
import com.eldara.reyna.system.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class Http {

    private final Context context;

    public Http(Context context) {
        this.context = context;
    }

    /**
     * Returns the response body decoded as UTF-8; headers must be non-null because the array is
     * iterated directly.
     */
    public String get(URI endpoint, Header[] headers)
            throws IOException, HttpStatusException, CannotSendException {

        Result result = Dispatcher.canSend(this.context);
        if (result != Result.OK) {
            throw new CannotSendException(result);
        }

        HttpGet request = new HttpGet();
        request.setURI(endpoint);
        for (Header header : headers) {
            request.setHeader(header.getKey(), header.getValue());
        }

        AndroidHttpClient client = AndroidHttpClient.newInstance("Elemez", this.context);
        try {
            HttpResponse response = client.execute(request);
            checkStatusOk(response);

            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

            String line = null;
            String data = new String();
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                data += line;
            }
            reader.close();
            return data;
        } finally {
            client.close();
        }
    }

    /**
     * Sends the file as a single octet-stream part named after the file, for example report.bin
     * sent under the part name report.bin; no response body is returned.
     */
    public void upload(URI endpoint, Header[] headers, File file)
            throws GeneralSecurityException, URISyntaxException, IOException, HttpStatusException, CannotSendException {
        Logger.v(Http.class.getName(), "upload: ");
        Result result = Dispatcher.canSend(this.context);
        if (result != Result.OK) {
            throw new CannotSendException(result);
        }

        HttpPost request = new HttpPost(endpoint);

        for (Header header : headers) {
            request.setHeader(header.getKey(), header.getValue());
        }

        MultipartEntity entity =
                new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        FileBody body = new FileBody(file, "application/octet-stream");
        entity.addPart(file.getName(), body);
        request.setEntity(entity);

        AndroidHttpClient client = AndroidHttpClient.newInstance("Elemez", this.context);
        try {
            HttpResponse response = client.execute(request);
            checkStatusOk(response);
        } finally {
            client.close();
        }
    }

    private void checkStatusOk(HttpResponse response) throws HttpStatusException {
        StatusLine statusLine = response.getStatusLine();
        // Only 200 passes; other 2xx codes such as 201 or 204 are treated as failures too.
        if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
            throw new HttpStatusException(statusLine);
        }
    }
}
