/*
 * Type with no fields or methods, used as the add_options field of Licence, PayOptionLedger and
 * PaymentOption.
 */
package de.norbenor.smarthorses.modules.account.vo;

public class LicenceAddOptions {
}
