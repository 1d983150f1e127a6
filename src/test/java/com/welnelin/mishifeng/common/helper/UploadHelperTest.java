package com.welnelin.mishifeng.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnelin.mishifeng.ApiTestServer;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage service (Qiniu) can't be had here, so a good token ends at its upload, which fails;
 * what these check is the token that the server hands out or refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {

    private static String upload(int type) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        List<String> answers = new ArrayList<>();
        HttpUtils.uploadFile(null, file, type, (success, msg, url, raw) -> answers.add(success ? "uploaded " + url : msg));
        ApiTestServer.await("the upload's answer", () -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void aLoggedInUserGetsATokenAndTheFileIsHandedToStorage() throws IOException {
        ApiTestServer.login(1001);

        String answer = upload(2);

        assertTrue(answer, answer.startsWith("file upload failed: "));
        assertFalse(answer, answer.contains("invalid token"));
    }

    @Test
    public void noTokenWithoutALoginOrForAnUnknownType() throws IOException {
        ApiTestServer.login(1001);
        assertEquals("get upload token failed: 不支持的上传类型: 9(A400)", upload(9));

        AccountUtils.logout();
        assertEquals("get upload token failed: 请先登录(A9610010)", upload(2));
    }
}
