/*
 * Holds one eagerly created RosseViewModel per process, and the private constructor leaves
 * getInstance as the only access.
 */
package de.norbenor.smarthorses.modules.rosse.model;

import de.norbenor.smarthorses.model.BreedViewModelBase;

public class RosseViewModel extends BreedViewModelBase {

    private static final RosseViewModel ourInstance = new RosseViewModel();

    public static RosseViewModel getInstance() {
        return ourInstance;
    }

    private RosseViewModel() {

    }
}
