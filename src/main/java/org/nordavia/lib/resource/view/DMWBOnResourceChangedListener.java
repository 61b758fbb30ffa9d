package org.nordavia.lib.resource.view;

import org.nordavia.lib.resource.DMWBRes;

/** Told when a resource strip selects another resource. */
public interface DMWBOnResourceChangedListener {
    void resourceChanged(DMWBRes res, String id, int idx, int postion);
}
