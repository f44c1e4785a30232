/*
 * Holds one shared InseminationViewModel for the whole process, created when the class loads and
 * reached only through getInstance; its state and behaviour come from BreedViewModelBase.
 */
package de.norbenor.smarthorses.modules.insemination.model;

import de.norbenor.smarthorses.model.BreedViewModelBase;

//------------------------------------------------------------------------------------------------------------------------------------------------------
//  Singelton für Session-Daten
//------------------------------------------------------------------------------------------------------------------------------------------------------
public class InseminationViewModel extends BreedViewModelBase {

    /**
     * Built once during class initialization, so every getInstance call returns this same object.
     */
    private static final InseminationViewModel ourInstance = new InseminationViewModel();

    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Konstruktoren
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    public static InseminationViewModel getInstance() {
        return ourInstance;
    }

    /**
     * Private so no code outside the class can create a second instance.
     */
    private InseminationViewModel() {

    }


}
