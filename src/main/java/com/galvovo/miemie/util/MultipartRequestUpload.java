/*
 * A Volley POST request whose body is built in memory as multipart/form-data. Each form field
 * becomes one part, then the file follows as a single octet-stream part, and the final boundary
 * closes the body. The success listener and the error listener both come from the
 * VolleyListenerInterface passed to the constructor. The response body is decoded with the charset
 * from its headers, or UTF-8 when none is given, and parsed as a JSONObject. Any failure in that
 * step reaches the error listener as a ParseError.
 */
package com.galvovo.miemie.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传一个文件及表单字段（multipart/form-data），应答按 JSON 交给 VolleyListenerInterface
 */
public class MultipartRequestUpload extends Request<JSONObject> {
    /**
     * The same boundary string appears in the Content-Type header and between the parts, and it
     * must not occur inside any field value or inside the file bytes.
     */
    private static final String BOUNDARY = "----MultipartRequestUpload";
    private Response.Listener<JSONObject> mListener;
    private String mFilePartName;
    private File mFile;
    private Map<String, String> mParams;

    public MultipartRequestUpload(String url, String filePartName, File file, Map<String, String> params,
                                  VolleyListenerInterface listener) {
        super(Method.POST, url, listener.errorListener());
        mFilePartName = filePartName;
        mFile = file;
        mParams = params;
        mListener = listener.responseListener();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                // Each field part is a boundary line, a Content-Disposition header naming the key,
                // a blank line, the value and a CRLF; String.valueOf writes a null value as
                // "null". mParams must not be null.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + String.valueOf(entry.getValue()) + "\r\n").getBytes("UTF-8"));
            }
            // The file part's header gives only mFile.getName(), without the directory path.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + mFilePartName
                    + "\"; filename=\"" + mFile.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            InputStream in = new FileInputStream(mFile);
            byte[] buffer = new byte[8192];
            // The copy ends when read returns -1 at the end of the file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The closing boundary starts with a CRLF that ends the file bytes, and its trailing
            // "--" marks the last part.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to UTF-8 when the response headers name no charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this with a successful parse result, which goes to the listener taken from
        // VolleyListenerInterface.
        mListener.onResponse(response);
    }
}
