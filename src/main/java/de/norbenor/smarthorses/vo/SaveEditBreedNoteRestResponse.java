/*
 * REST response carrying one saved or edited note.
 */
package de.norbenor.smarthorses.vo;

import de.norbenor.core.vo.RestResponseBase;

public class SaveEditBreedNoteRestResponse extends RestResponseBase {
    public BreedNote note;
}
