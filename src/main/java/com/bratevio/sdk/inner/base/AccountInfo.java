/*
 * Holds one email account as a mutable email/password pair; UserSession keeps the current one plus
 * a saved list, and an "email" login replaces the current one.
 */
package com.bratevio.sdk.inner.base;

public class AccountInfo {
    private String email;
    private String password;

    public AccountInfo(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
