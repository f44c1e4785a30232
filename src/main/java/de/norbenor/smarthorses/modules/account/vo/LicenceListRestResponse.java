/*
 * List reply whose elements are Licence objects, with all list handling in ListBaseRestResponse.
 */
package de.norbenor.smarthorses.modules.account.vo;

import de.norbenor.smarthorses.vo.ListBaseRestResponse;

public class LicenceListRestResponse extends ListBaseRestResponse<Licence> {

}
