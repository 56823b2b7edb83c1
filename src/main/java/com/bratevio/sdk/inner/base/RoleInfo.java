/*
 * Immutable record of one game character, set only through the constructor and read through
 * getters. ApiClient.submitRoleData sends each field under its own key in the sdk.role.submit
 * request, so levels travel as strings like the rest.
 */
package com.bratevio.sdk.inner.base;

// 角色数据
public class RoleInfo {
    private String uid;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String payLevel;
    private String extension;

    /**
     * All eight parameters are Strings, so the compiler cannot catch two swapped arguments; they
     * follow the same order as the getters.
     */
    public RoleInfo(String uid, String serverId, String serverName, String roleId,
                    String roleName, String roleLevel, String payLevel, String extension) {
        this.uid = uid;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.payLevel = payLevel;
        this.extension = extension;
    }

    public String getUid() {
        return uid;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public String getExtension() {
        return extension;
    }
}
