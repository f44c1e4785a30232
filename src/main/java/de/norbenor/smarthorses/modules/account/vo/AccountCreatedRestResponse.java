/*
 * REST reply for a created account that adds a username, a password and a flag for whether an
 * email was created to the base response.
 */
package de.norbenor.smarthorses.modules.account.vo;

import de.norbenor.core.vo.RestResponseBase;

public class AccountCreatedRestResponse extends RestResponseBase {

    public String username = "";
    public String password = "";
    public boolean email_created = false;

}
