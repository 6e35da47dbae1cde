/*
 * Callback that hands a finished venue search to its caller.
 */
package com.welberio.roader.searchModule;

import com.welberio.roader.entities.FoursquareEntity;

public interface AsyncFoursquare {
    void processFinish(FoursquareEntity foursquareEntity);
}
