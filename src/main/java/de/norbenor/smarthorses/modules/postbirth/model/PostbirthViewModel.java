/*
 * Provides the single shared view model for post-birth notes; the private constructor leaves
 * getInstance as the only way to obtain it.
 */
package de.norbenor.smarthorses.modules.postbirth.model;

import de.norbenor.smarthorses.model.BreedViewModelBase;

public class PostbirthViewModel extends BreedViewModelBase
{
    private static final PostbirthViewModel ourInstance = new PostbirthViewModel();

    public static PostbirthViewModel getInstance() {
        return ourInstance;
    }

    private PostbirthViewModel() { }
}
