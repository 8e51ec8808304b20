/*
 * Stand-in for the image-upload server that a page names in its csa/upload/image URL (the web
 * view module's ImgManager posts the picked image there as the multipart field "image"). It
 * answers {"img_id": <first 16 hex digits of the image's SHA-256>}, computed from the bytes it
 * got; a request with no image part gets 400. It is not the real server.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public final class WebViewEndpoints implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] image = imagePart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
        if (!"POST".equals(ex.getRequestMethod()) || image == null || image.length == 0) {
            StubServer.reply(ex, 400, "application/json", "{\"msg\":\"no image\"}");
            return;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(image);
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                id.append(String.format("%02x", digest[i]));
            }
            StubServer.reply(ex, 200, "application/json", "{\"img_id\":\"" + id + "\"}");
        } catch (Exception e) {
            StubServer.reply(ex, 500, "application/json", "{\"msg\":\"" + e.getMessage() + "\"}");
        }
    }

    /** The content of the part named "image" of a multipart body, or null. */
    static byte[] imagePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = indexOf(body, delimiter, pos + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"image\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
