package org.pelnolia.app.inquire.medicine;

import java.util.List;

/**
 * Receives query results on the main thread.
 */
public interface VideoListView {
    /**
     * The flat list becomes video rows only.
     */
    void updateVideoListAdapter(List<MedicineVideoModel> medicineVideoList);
    /**
     * Update video list adapter with headers (for multiple class names mode).
     * @param videoListItems List of VideoListItem (headers and videos)
     */
    void updateVideoListAdapterWithHeaders(List<VideoListItem> videoListItems);
}
