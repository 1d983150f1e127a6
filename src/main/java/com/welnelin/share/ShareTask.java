/*
 * An immutable pair, set once in the constructor and read by whatever receives the posted object;
 * a different share needs a new ShareTask.
 */
package com.welnelin.share;

/**
 * Posted after a share to a channel that counts for a user task, so the task can be reported.
 */
public class ShareTask {
    private final String relationId;
    private final String reportScene;

    public ShareTask(String relationId, String reportScene) {
        this.relationId = relationId;
        this.reportScene = reportScene;
    }

    /**
     * The id of what was shared.
     */
    public String getRelationId() {
        return relationId;
    }

    /**
     * The task the share reports to.
     */
    public String getReportScene() {
        return reportScene;
    }
}
