package com.telbeza.constellation.ui;

import com.telbeza.constellation.repository.SkyscapeTitleAPI;

/** Abstraction by which the fragments use to get hold on shared data/state such as titleApi. */
public interface FragmentHost {

    /** Get the title manager */

    SkyscapeTitleAPI getTitleManager();

}
