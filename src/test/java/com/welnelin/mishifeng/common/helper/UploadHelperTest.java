/*
 * upload writes a fixed byte array to a cache file, passes it to HttpUtils.uploadFile with an
 * upload type and waits for the callback. The callback is reduced to one string, "uploaded <url>"
 * or the error message, so each test compares a single value. The first test downloads the
 * returned link and compares bytes. The second shows the errors for an unsupported type and for a
 * logged-out user. The third skips the token request and hands the storage a made-up token.
 */
package com.welnelin.mishifeng.common.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qiniu.android.http.ResponseInfo;
import com.welnelin.mishifeng.ApiTestServer;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The token that the server hands out or refuses, and the upload to the storage replacement, which
 * takes only the tokens the server issued.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {
    /**
     * Fixed content, written before each upload and compared with the bytes served back.
     */
    private static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x21};

    private static File picture() throws IOException {
        // The same file name is used on every call, and the content is rewritten each time.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        Files.write(file.toPath(), PICTURE);
        return file;
    }

    private static String upload(int type) throws IOException {
        List<String> answers = new ArrayList<>();
        // A success becomes "uploaded " plus the returned url; a failure becomes msg alone.
        HttpUtils.uploadFile(null, picture(), type, (success, msg, url, raw) -> answers.add(success ? "uploaded " + url : msg));
        ApiTestServer.await("the upload's answer", () -> !answers.isEmpty());
        // Only the first answer counts.
        return answers.get(0);
    }

    @Test
    public void aLoggedInUsersFileIsStoredAndServedAtItsLink() throws IOException {
        ApiTestServer.login(1001);

        // Upload type 2 is accepted for a logged-in user.
        String answer = upload(2);

        // If the upload failed, this is a cut-off message, and the startsWith check fails with the
        // full answer as its message.
        String link = answer.substring("uploaded ".length());
        // The stored file must be served by the same test server under "files/".
        assertTrue(answer, link.startsWith(AppDriver.server().baseUrl() + "files/"));
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(PICTURE, in.readAllBytes());
        }
    }

    @Test
    public void noTokenWithoutALoginOrForAnUnknownType() throws IOException {
        ApiTestServer.login(1001);
        // A failure reads as a fixed prefix, the server's message and its error code in
        // parentheses.
        assertEquals("get upload token failed: 不支持的上传类型: 9(A400)", upload(9));

        AccountUtils.logout();
        // The same type is refused once the user is logged out.
        assertEquals("get upload token failed: 请先登录(A9610010)", upload(2));
    }

    @Test
    public void theStorageRefusesATokenThatTheServerDidNotIssue() throws IOException {
        AppDriver.server();
        List<ResponseInfo> answers = new ArrayList<>();
        String policy = "eyJzY29wZSI6ImltYWdlIiwiZGVhZGxpbmUiOjQxMDI0NDQ4MDB9";
        // A token of three colon-separated parts that the server never issued, passed straight to
        // UploadHelper's uploadManager, so no token request is made.
        new UploadHelper().uploadManager.put(picture(), "forged.jpg", "local-ak:Zm9yZ2Vk:" + policy, (key, info, response) -> answers.add(info), null);
        ApiTestServer.await("the storage's answer", () -> !answers.isEmpty());
        // The storage must answer 401 with the error "bad token".
        assertEquals(401, answers.get(0).statusCode);
        assertEquals("bad token", answers.get(0).error);
    }
}
