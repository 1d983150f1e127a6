/*
 * Answers one form upload at a time. The token is checked first, then the file part, and only then
 * is the file hashed and offered to the store. Every answer is a single status with a JSON body
 * and a request id taken from a counter.
 */
package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * A stand-in for the file storage (Qiniu) that the app uploads to, which can't be had: it takes the
 * Qiniu SDK's form upload (multipart: token, key, file) on the server's port, only with an upload
 * token that CommonApi issued, keeps the file in the store under its key (the file's hash when no
 * key is given) and answers as the SDK expects: {"hash", "key", "size", "name"}, with "w" and "h"
 * for a picture, and the X-Reqid header, or an error status with {"error"}. The files are served
 * under /files/ (the image bucket's domain).
 */
final class Storage {
    private static final int BLOCK_SIZE = 4 << 20;

    private final Store store;
    private final AtomicLong requestIds = new AtomicLong();

    Storage(Store store) {
        this.store = store;
    }

    void upload(HttpExchange exchange, ApiRequest req) throws IOException {
        JsonObject answer = new JsonObject();
        int status = 200;
        String refusal = refusal(req.param("token"));
        ApiRequest.FilePart file = req.file("file");
        if (refusal != null) {
            status = 401;
            answer.addProperty("error", refusal);
        } else if (file == null) {
            status = 400;
            answer.addProperty("error", "file is missing");
        } else {
            String hash = etag(file.bytes);
            String key = req.param("key") != null ? req.param("key") : hash;
            if (store.putUpload(key, file.bytes)) {
                // Qiniu's default answer holds only hash and key, with any other fields coming
                // from the policy's returnBody. This stub reads no returnBody and always adds the
                // rest itself.
                answer.addProperty("hash", hash);
                answer.addProperty("key", key);
                BufferedImage image = picture(file.bytes);
                if (image != null) {
                    answer.addProperty("w", image.getWidth());
                    answer.addProperty("h", image.getHeight());
                }
                answer.addProperty("size", file.bytes.length);
                answer.addProperty("name", file.fileName);
            } else {
                status = 614;
                answer.addProperty("error", "file exists");
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("X-Reqid", "local-" + requestIds.incrementAndGet());
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The uploaded file as a picture; null when it is not one. */
    private static BufferedImage picture(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** Why the token is refused: not one this server signed, or past its deadline; null when good. */
    private String refusal(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        // Only the signature and the deadline are checked here. Qiniu also limits the upload to
        // the bucket and key named in the policy's scope, which this stub never reads.
        if (parts.length != 3 || !parts[0].equals(store.upload().accessKey) || !parts[1].equals(store.signUpload(parts[2]))) {
            return "bad token";
        }
        try {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            return policy.get("deadline").getAsLong() < Store.now() ? "expired token" : null;
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException | NullPointerException e) {
            return "bad token";
        }
    }

    /**
     * Qiniu's hash of a file: the SHA-1 of a file of one 4 MB block, or the SHA-1 of its blocks'
     * SHA-1s, after a byte 0x16 (one block) or 0x96, in URL-safe Base64.
     */
    static String etag(byte[] data) {
        byte[] digest;
        if (data.length <= BLOCK_SIZE) {
            digest = sha1(data);
        } else {
            ByteArrayOutputStream blocks = new ByteArrayOutputStream();
            for (int start = 0; start < data.length; start += BLOCK_SIZE) {
                blocks.writeBytes(sha1(Arrays.copyOfRange(data, start, Math.min(data.length, start + BLOCK_SIZE))));
            }
            digest = sha1(blocks.toByteArray());
        }
        byte[] hash = new byte[digest.length + 1];
        hash[0] = (byte) (data.length <= BLOCK_SIZE ? 0x16 : 0x96);
        System.arraycopy(digest, 0, hash, 1, digest.length);
        return Base64.getUrlEncoder().encodeToString(hash);
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
