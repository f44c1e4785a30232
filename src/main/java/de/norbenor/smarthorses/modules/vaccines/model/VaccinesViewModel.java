/*
 * Holds the single shared instance, created eagerly, so the adapter and other callers read the
 * same notes.
 */
package de.norbenor.smarthorses.modules.vaccines.model;

import de.norbenor.smarthorses.model.BreedViewModelBase;

public class VaccinesViewModel extends BreedViewModelBase {

    private static final VaccinesViewModel ourInstance = new VaccinesViewModel();

    public static VaccinesViewModel getInstance() {
        return ourInstance;
    }

    private VaccinesViewModel() {
    }
}
