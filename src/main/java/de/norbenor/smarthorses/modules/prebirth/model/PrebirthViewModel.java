/*
 * Eager singleton for prebirth notes; all behaviour comes from BreedViewModelBase, and the private
 * constructor forces getInstance.
 */
package de.norbenor.smarthorses.modules.prebirth.model;

import de.norbenor.smarthorses.model.BreedViewModelBase;

public class PrebirthViewModel extends BreedViewModelBase {

    private static final PrebirthViewModel ourInstance = new PrebirthViewModel();

    public static PrebirthViewModel getInstance() {
        return ourInstance;
    }

    private PrebirthViewModel() {

    }
}
