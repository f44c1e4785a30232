/*
 * Names of a horse's parents and grandparents on both sides, plus a matching LN string for each of
 * the six, all defaulting to empty.
 */
package de.norbenor.smarthorses.modules.horses.vo;

import de.norbenor.core.vo.VoBase;

public class Pedigree extends VoBase {
    public String father = "";
    public String fatherMother = "";
    public String fatherFather = "";
    public String mother = "";
    public String motherMother = "";
    public String motherFather = "";
    public String fatherLN = "";
    public String fatherMotherLN = "";
    public String fatherFatherLN = "";
    public String motherLN = "";
    public String motherMotherLN = "";
    public String motherFatherLN = "";
}
