package com.nordavia.libfuncview.res;

import java.util.List;

/**
 * Source of a bar's resource groups, whose order and deletions the settings screen keeps.
 */
public interface ResManagerInterface {

    List<GroupRes> getResGroupList();

    /**
     * Keeps groups as they now stand: their order, and only these groups and items (the others
     * were deleted).
     */
    void saveResGroupList(List<GroupRes> groups);
}
