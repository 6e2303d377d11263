/*
 * Contract for turning a response input stream into a model object.
 */
package com.youzan.sdk.c.http;

import java.io.InputStream;

interface StreamParser<MODEL> {
    MODEL parseStream(InputStream inputStream);
}
