/*
 * Integer category codes stored in Horse.category_id and compared against it when horses are
 * filtered or classified.
 */
package de.norbenor.smarthorses.modules.horses.api;

public final class HorseCategoryID {
    public final static int ALL = 0;
    public final static int TOURNAMENT = 1;
    public final static int BROODMARES = 2;
    public final static int FOALS = 3;
    public final static int PENSIONER = 4;
    public final static int RIDING = 5;  
}
