/*
 * Owner details of a horse, holding only the owner's name.
 */
package de.norbenor.smarthorses.modules.horses.vo;

import de.norbenor.core.vo.VoBase;

public class HorseOwner extends VoBase {
    public String name = "";
}
