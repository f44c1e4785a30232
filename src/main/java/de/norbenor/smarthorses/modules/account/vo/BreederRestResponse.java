/*
 * Reply type that all three account service tasks parse into; its licence, breeder, user and
 * ledger sections each start as an empty object rather than null.
 */
package de.norbenor.smarthorses.modules.account.vo;

import de.norbenor.core.vo.RestResponseBase;

public class BreederRestResponse extends RestResponseBase {
    public BreederLicence breeder_licence = new BreederLicence();
    public Breeder breeder = new Breeder();
    public User user = new User();
    public PayOptionLedger ledger = new PayOptionLedger();

}
