/*
 * Collects text fields, files and named streams under their keys, then builds one multipart
 * HttpEntity from them with HttpMime's MultipartEntityBuilder. LinkedHashMaps keep each kind in
 * the order its parts were put. getEntity writes all text fields first, then files, then streams.
 * Putting the same key twice within one kind replaces the earlier value.
 */
package com.garrovia.love.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text fields and file parts of a multipart/form-data upload body.
 */
public class MultipartRequestParams {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Text parts are labelled text/plain with UTF-8, so non-ASCII values keep their characters.
     */
    private static final ContentType TEXT = ContentType.create("text/plain", UTF_8);

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    private final Map<String, InputStream> streamParams = new LinkedHashMap<String, InputStream>();
    /**
     * Kept beside streamParams under the same key; getEntity looks up the file name here for each
     * stream.
     */
    private final Map<String, String> streamNames = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, File file) {
        fileParams.put(key, file);
    }

    public void put(String key, InputStream stream, String fileName) {
        streamParams.put(key, stream);
        streamNames.put(key, fileName);
    }

    public HttpEntity getEntity() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .setCharset(UTF_8);
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            builder.addTextBody(e.getKey(), e.getValue(), TEXT);
        }
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            // No content type or name is given for files, so the builder uses its binary default
            // and the file's own name.
            builder.addBinaryBody(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, InputStream> e : streamParams.entrySet()) {
            builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.DEFAULT_BINARY,
                    streamNames.get(e.getKey()));
        }
        return builder.build();
    }

    @Override
    public String toString() {
        // Prints the text fields but only the keys of files and the names of streams, never their
        // contents.
        return urlParams + " files=" + fileParams.keySet() + " streams=" + streamNames;
    }
}
