/*
 * Mutable state for one session, reached through PlatformSdk.getGameState. ControlUI fills appId,
 * appKey, channel and the accounts at init and sets user after login, and ApiClient reads appId,
 * appKey, channel and udid for every request.
 */
package com.bratevio.sdk.inner.base;

import java.util.ArrayList;
import java.util.List;

// 游戏状态
public class UserSession {
    public boolean googleLoginActive;
    public boolean facebookLoginActive;
    public boolean bindDisabled;
    public boolean bindPending;
    // A session checks permissions once, on its first resume.
    public boolean permissionCheckPending = true;
    public LoginResult user;
    public String udid = "";
    public String extraData = "";
    public String appsFlyerId = "";
    public String appId = "";
    public String appKey = "";
    public String channel = "";
    public AccountInfo currentAccount = new AccountInfo("", "");
    public List<AccountInfo> savedAccounts = new ArrayList<>();
}
