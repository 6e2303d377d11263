/*
 * Reads the whole response stream into one string and passes it to the subclass's parseBody,
 * closing the stream whether parsing succeeds or fails. JSON errors become an SdkException, so
 * RequestTask records them through its SdkException branch.
 */
package com.youzan.sdk.c.http;

import com.youzan.sdk.SdkException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;

public abstract class TextRequest<MODEL> extends ApiRequest<MODEL> {
    private String encoding = "utf-8";

    private String getEncoding() {
        return encoding;
    }

    public void setEncoding(final String encoding) {
        this.encoding = encoding;
    }

    @Override
    protected MODEL parseStream(final InputStream inputStream) throws SdkException {
        if (inputStream == null) {
            throw new SdkException("Input Stream Is Null On Read Byte From Input Stream");
        }

        try {
            // The \A delimiter matches only the start of input, so next() returns the entire
            // stream as one token. Scanner decodes it with the platform default charset.
            final Scanner s = new Scanner(inputStream).useDelimiter("\\A");
            final String bodyString = s.hasNext() ? s.next() : null;

            // An empty stream has no token, so an empty body ends here rather than in parseBody.
            if (bodyString == null) {
                throw new SdkException("String stream is null");
            } else {
                return parseBody(bodyString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SdkException("Json parse error");
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract MODEL parseBody(final String body) throws SdkException, JSONException;
}
