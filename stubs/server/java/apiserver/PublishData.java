/*
 * Holds the publish module's state in memory, read once by fromClasspath from seed-publish.json
 * with snake_case JSON names mapped onto the fields. A temporary shop's id is its list position
 * plus one, so tmpShop finds it without a search. Uploads are kept by a random video id and pass
 * through addUpload, received and confirm in that order, since confirm refuses an upload that
 * recorded no bytes. All methods lock the instance, so request threads may share it.
 */
package apiserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The publish module's own state: the shop categories and the article length limits (seeded from
 * seed-publish.json), the shops users created (not yet reviewed, so only their creator finds them)
 * and the videos being uploaded. Shops and articles proper are the shared Store's.
 */
class PublishData {
    /** How long an upload address stays valid, in seconds. */
    static final long UPLOAD_TTL_SECONDS = 3600;

    static class Seed {
        Words words;
        List<Category> categories = new ArrayList<>();
    }

    /** Article lengths in characters: the least to publish, the one that may be picked, the most. */
    static class Words {
        int min;
        int middle;
        int max;
    }

    static class Category {
        int id;
        String name;
        int weight;
    }

    /** A shop a user typed in: an article names it by its id as branch_tmp_id. */
    static class TmpShop {
        int id;
        long userId;
        String name;
        int catId;
        int zoneId;
        int districtId;
        String address;
        String contactor;
        String mobile;
        long createdAt;
    }

    /** A video being uploaded for a user: received once its file came, confirmed after that. */
    static class Upload {
        String videoId;
        long userId;
        String title;
        String fileName;
        String sign;
        long expiresAt;
        long size;
        boolean confirmed;
    }

    final Words words;
    final List<Category> categories;
    private final List<TmpShop> tmpShops = new ArrayList<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PublishData(Seed seed) {
        this.words = seed.words;
        this.categories = seed.categories;
    }

    static PublishData fromClasspath() {
        try (InputStream in = PublishData.class.getResourceAsStream("/seed-publish.json")) {
            if (in == null) {
                throw new IllegalStateException("seed-publish.json is not on the class path");
            }
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            return new PublishData(gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed-publish.json", e);
        }
    }

    synchronized Category category(int id) {
        for (Category category : categories) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    synchronized TmpShop addTmpShop(TmpShop shop) {
        shop.id = tmpShops.size() + 1;
        shop.createdAt = Store.now();
        tmpShops.add(shop);
        return shop;
    }

    synchronized TmpShop tmpShop(int id) {
        return id >= 1 && id <= tmpShops.size() ? tmpShops.get(id - 1) : null;
    }

    /** The shops the user created, newest first. */
    synchronized List<TmpShop> tmpShops(long userId) {
        List<TmpShop> list = new ArrayList<>();
        for (TmpShop shop : tmpShops) {
            if (shop.userId == userId) {
                list.add(0, shop);
            }
        }
        return list;
    }

    /** Starts an upload for the user: a new video id and the sign of its upload address. */
    synchronized Upload addUpload(long userId, String title, String fileName) {
        Upload upload = new Upload();
        upload.videoId = "v-" + hex(8);
        upload.sign = hex(16);
        upload.userId = userId;
        upload.title = title;
        upload.fileName = fileName;
        upload.expiresAt = Store.now() + UPLOAD_TTL_SECONDS;
        uploads.put(upload.videoId, upload);
        return upload;
    }

    synchronized Upload upload(String videoId) {
        return videoId == null ? null : uploads.get(videoId);
    }

    /** The upload's file came, with this many bytes. */
    synchronized void received(Upload upload, long size) {
        upload.size = size;
    }

    /** Confirms an upload whose file came; false when none came yet. */
    synchronized boolean confirm(Upload upload) {
        if (upload.size <= 0) {
            return false;
        }
        upload.confirmed = true;
        return true;
    }

    synchronized boolean isConfirmed(Upload upload) {
        return upload.confirmed;
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
