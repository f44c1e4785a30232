/*
 * Holds a horse's five free-text feed entries, each starting as an empty string.
 */
package de.norbenor.smarthorses.modules.food.vo;

import de.norbenor.core.vo.VoBase;

public class Food extends VoBase {
    public String oats = "";
    public String hay = "";
    public String straw = "";
    public String cereal = "";
    public String others = "";
}
