/*
 * Value object for one note, with type codes and a helper that turns stored line breaks into HTML
 * breaks for display.
 */
package de.norbenor.smarthorses.modules.notes.vo;

import de.norbenor.core.vo.VoBase;

public class Note extends VoBase {

    public final static int TYPE_VET  = 1;
    public final static int TYPE_SMITH= 2;
    public final static int TYPE_OTHER= 3;
    public final static int TYPE_ALL  = 0;
    public int horse_id = 0;
    public int user_id = 0;
    public int type = 0;
    public String note = "";
    public String username ="";

    public Note(){

    }

    public String getNoteDataAsHtml(){
        // CRLF is matched before LF, so "a\r\nb" becomes "a<br />b" with one break, not two; a
        // null note yields "".
        return note != null ? note.replaceAll("(\r\n|\n)", "<br />"): "";
    }



}
