/*
 * Response body of a note save or edit, carrying the note the server returns.
 */
package de.norbenor.smarthorses.modules.notes.vo;

import de.norbenor.core.vo.RestResponseBase;

public class SaveEditNoteRestResponse extends RestResponseBase {
    public Note note;
}
