/*
 * Names three RecyclerView layout arrangements: vertical list, horizontal list, grid.
 */
package org.pelnolia.app.registration;

public enum RecyclerViewType {

    LINEAR_VERTICAL,
    LINEAR_HORIZONTAL,
    GRID

}
