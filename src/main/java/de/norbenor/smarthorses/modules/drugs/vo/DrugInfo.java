/*
 * A plain record for a drug reference entry, with public fields named like the keys it is
 * exchanged with. The constructor sets every id to 0 and every string to "", so display code can
 * call length() on the strings without a null check.
 */
package de.norbenor.smarthorses.modules.drugs.vo;

import de.norbenor.core.vo.VoBase;

public class DrugInfo extends VoBase {
    public int breeder_id;
    public int user_id;
    public String drug;
    public String subject;
    public String note;
    public String dosage;
    public String max_duration;
    public String grace_period;

    public DrugInfo(){
        this.breeder_id = 0;
        this.user_id = 0;
        this.drug = "";
        this.subject = "";
        this.note = "";
        this.dosage = "";
        this.max_duration = "";
        this.grace_period = "";
    }
}
