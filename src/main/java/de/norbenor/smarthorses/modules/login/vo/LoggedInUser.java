/*
 * Login user value object: a User that also carries an auth token, empty by default.
 */
package de.norbenor.smarthorses.modules.login.vo;

import de.norbenor.smarthorses.modules.account.vo.User;

public class LoggedInUser extends User {

    public String authToken = "";

    public LoggedInUser() {
    }


    public String getToken() {
        return this.authToken;
    }
}
