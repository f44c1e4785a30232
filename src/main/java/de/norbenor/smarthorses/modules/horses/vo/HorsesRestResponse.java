/*
 * Server reply carrying a list of horses, which getObjects returns as the same list instance.
 */
package de.norbenor.smarthorses.modules.horses.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

public class HorsesRestResponse extends RestResponseBase {
    public ArrayList<Horse> horses = new ArrayList<Horse>();

    public ArrayList<Horse> getObjects() {
        return horses;
    }
}
