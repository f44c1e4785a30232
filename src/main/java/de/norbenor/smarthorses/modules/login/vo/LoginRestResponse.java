/*
 * Login response body whose data field holds the logged-in user, returned by getLoginUser.
 */
package de.norbenor.smarthorses.modules.login.vo;

import de.norbenor.core.vo.RestResponseBase;

public class LoginRestResponse extends RestResponseBase {

    public LoggedInUser data;

    public LoginRestResponse() {
    }


    public LoggedInUser getLoginUser() {
        return this.data;
    }
}
