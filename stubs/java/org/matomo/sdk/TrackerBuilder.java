/*
 * Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves: only the members
 * the app calls.
 */
package org.matomo.sdk;

public class TrackerBuilder {
    final String apiUrl;
    final int siteId;
    String trackerName = "Default Tracker";

    public TrackerBuilder(String apiUrl, int siteId) {
        if (apiUrl == null || !(apiUrl.startsWith("http://") || apiUrl.startsWith("https://"))) {
            throw new IllegalArgumentException("not an http(s) tracking url: " + apiUrl);
        }
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    /**
     * A builder for the tracker that reports to apiUrl (the piwik.php / matomo.php endpoint) as
     * site siteId.
     */
    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(apiUrl, siteId);
    }

    /**
     * Names the tracker; trackers of one name share their visitor id.
     */
    public TrackerBuilder setTrackerName(String trackerName) {
        this.trackerName = trackerName;
        return this;
    }

    public Tracker build(Matomo matomo) {
        return new Tracker(matomo, this);
    }
}
