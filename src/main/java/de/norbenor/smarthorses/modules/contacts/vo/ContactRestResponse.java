/*
 * Server response carrying a single contact rather than a list.
 */
package de.norbenor.smarthorses.modules.contacts.vo;

import de.norbenor.core.vo.RestResponseBase;

public class ContactRestResponse extends RestResponseBase {

    public Contact contact;
}
