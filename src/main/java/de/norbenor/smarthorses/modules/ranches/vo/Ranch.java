/*
 * Value object for a ranch, defaulting breeder_id to 0 and name to empty.
 */
package de.norbenor.smarthorses.modules.ranches.vo;

import de.norbenor.core.vo.VoBase;

public class Ranch extends VoBase {
    public int breeder_id;
    public String name;

    public Ranch() {
        this.breeder_id = 0;
        this.name = "";

    }
}
