package org.nordavia.lib.resource.manager;

import org.nordavia.lib.resource.DMWBRes;

/** A list of resources reached by index or by name. */
public interface DMWBManager {
    int getCount();

    boolean isRes(String name);

    DMWBRes getRes(String name);

    DMWBRes getRes(int index);
}
