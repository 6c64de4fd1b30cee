/*
 * Username and password pair read by CredentialAuthenticator through package-private getters.
 */
package com.evdavex.stable.network;

public class Credential {
    private String password;
    private String username;

    String getPassword() {
        return this.password;
    }

    String getUsername() {
        return this.username;
    }
}
