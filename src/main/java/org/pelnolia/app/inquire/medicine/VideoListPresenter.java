/*
 * Loads medicine videos from the local database on a new background thread and hands the results
 * to a VideoListView on the main thread. Each query stores its result in a field and posts a
 * message code. The main-looper Handler reads that field and calls the matching view method. The
 * single query passes plain models; the multiple query passes a flat list with a header before
 * each class's videos. The result fields are shared between the worker thread and the main thread.
 */
package org.pelnolia.app.inquire.medicine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.db.CathayHospitalDBHelper;

public class VideoListPresenter {

    private VideoListView videoListView;
    private List<MedicineVideoModel> medicineVideoModelList;
    private List<VideoListItem> videoListItems;
    private Context mContext;
    /**
     * Message codes that tell the handler which result field to deliver and which view method to
     * call.
     */
    private final int UpdateVideoListAdapter = 1;
    private final int UpdateVideoListAdapterWithHeaders = 2;

    public VideoListPresenter(VideoListView videoListView,Context context) {
        this.videoListView = videoListView;
        this.mContext = context;
    }

    public void queryMedicineVideoByClassName(final String classname) {
        // A null class name starts no thread, so the view never gets a callback.
        if(classname!=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The query runs off the main thread. Its result is stored in the shared field
                    // before the message is sent, so the handler reads the finished list.
                    CathayHospitalDBHelper db = new CathayHospitalDBHelper(mContext);
                    medicineVideoModelList = db.getMedicineVideoByClassName(classname);
                    mHandler.sendEmptyMessage(UpdateVideoListAdapter);
                }
            }).start();
        }
    }

    /**
     * Query medicine videos by multiple class names (categories).
     * Creates a list grouped by class name, with headers for each category.
     * @param classNames List of class names to query
     */
    public void queryMultipleMedicineVideoByClassNames(final List<String> classNames) {
        // A null or empty list starts no query and sends no callback.
        if(classNames != null && !classNames.isEmpty()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CathayHospitalDBHelper db = new CathayHospitalDBHelper(mContext);
                    List<VideoListItem> items = new ArrayList<>();
                    
                    // Order follows classNames, and each class gets a header even when it has no
                    // videos. For example, ["A","B"] where A has two videos and B returns null
                    // gives [header A, video, video, header B].
                    for (String className : classNames) {
                        // Add header for this class
                        items.add(new VideoHeaderItem(className));
                        
                        // Get videos for this class
                        List<MedicineVideoModel> videos = db.getMedicineVideoByClassName(className);
                        if (videos != null) {
                            for (MedicineVideoModel video : videos) {
                                items.add(new VideoItem(video));
                            }
                        }
                    }
                    
                    videoListItems = items;
                    mHandler.sendEmptyMessage(UpdateVideoListAdapterWithHeaders);
                }
            }).start();
        }
    }

    /**
     * The handler is bound to the main looper, so handleMessage, and with it every view update,
     * runs on the UI thread even though the messages come from worker threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UpdateVideoListAdapter:
                    videoListView.updateVideoListAdapter(medicineVideoModelList);
                    break;
                case UpdateVideoListAdapterWithHeaders:
                    videoListView.updateVideoListAdapterWithHeaders(videoListItems);
                    break;
                // Codes other than the two defined ones are ignored.
                default:
                    break;
            }
        }
    };
}
