/*
 * Stand-in for the Aliyun VOD player (com.aliyun.vodplayer), which no registry serves: only the
 * members the app calls. What a VOD video is played with: its id, the play credential the app's
 * server issued for it, and the quality asked for.
 */
package com.aliyun.vodplayer.media;

public class AliyunPlayAuth {
    private String vid;
    private String playAuth;
    private String quality;

    public static class AliyunPlayAuthBuilder {
        private final AliyunPlayAuth auth = new AliyunPlayAuth();

        public void setVid(String vid) {
            auth.vid = vid;
        }

        public void setPlayAuth(String playAuth) {
            auth.playAuth = playAuth;
        }

        public void setQuality(String quality) {
            auth.quality = quality;
        }

        public AliyunPlayAuth build() {
            return auth;
        }
    }

    public String getVid() {
        return vid;
    }
}
