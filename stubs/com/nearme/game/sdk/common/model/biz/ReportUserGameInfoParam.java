/*
 * Stand-in for the channel SDK's role report (see GameCenterSDK).
 */
package com.nearme.game.sdk.common.model.biz;

import java.util.Map;

public class ReportUserGameInfoParam {
    private final String roleId;
    private final String roleName;
    private final int roleLevel;
    private final String realmId;
    private final String realmName;
    private final String chapter;

    /**
     * This stub ignores the points map: it is never stored and never appears in toString, whereas
     * the SDK's class keeps it as part of the report.
     */
    public ReportUserGameInfoParam(String roleId, String roleName, int roleLevel, String realmId,
                                   String realmName, String chapter, Map<String, Number> points) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.realmId = realmId;
        this.realmName = realmName;
        this.chapter = chapter;
    }

    @Override
    public String toString() {
        return "role " + roleId + " " + roleName + " level " + roleLevel + " on " + realmId + " " + realmName + " " + chapter;
    }
}
