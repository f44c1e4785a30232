/*
 * User record with contact fields, lock and breeder flags stored as integers, the linked breeder
 * and a list of ranches that starts empty.
 */
package de.norbenor.smarthorses.modules.account.vo;

import de.norbenor.core.vo.VoBase;
import de.norbenor.smarthorses.modules.ranches.vo.Ranch;

import java.util.ArrayList;

public class User  extends VoBase {

    public String salutation = "";
    public String name = "";
    public String surname = "";
    public String email = "";
    public String phone = "";

    public int locked = 0;
    public int is_breeder = 0;

    public String last_signin = "";

    public Breeder breeder = new Breeder();
    public ArrayList<Ranch> ranches = new ArrayList<>();


    /**
     * Joins name and surname with one space, so an empty surname still leaves a trailing space.
     */
    public String getFullname() {
        return this.name + " " + this.surname;
    }

    /**
     * Only the value 1 counts as true, here and in isLocked.
     */
    public boolean isBreeder(){
        return this.is_breeder == 1;
    }
    public boolean isLocked(){
        return this.locked == 1;
    }

}
