/*
 * Shows one doctor's introduction screen: a header with name and job title, a round photo, and a
 * list of sections built from the doctor's specialty, current post, experience and education.
 * onCreate takes everything from the fragment arguments, and onCreateView builds the views from
 * that data. onResume installs the toolbar as the activity's action bar, with a back arrow that
 * pops the back stack. When the caller asks for it, a bottom button opens DoctorSchedFragment for
 * the same doctor in this fragment's container. Two helpers can also download a bitmap from a URL,
 * one blocking and one on a background task.
 */
package org.pelnolia.app.registration;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.data_model.Gender;
import org.pelnolia.app.util.Utility;

public class DoctorIntroFragment extends StateFragment {
    private static final String TAG = DoctorIntroFragment.class.getName();
    /**
     * Argument key. When it is absent or false, the bottom bar stays hidden and its button has no
     * click handler.
     */
    public static final String ARG_SHOW_BUTTOM_BUTTON = "show_buttom_button";

    private Button btnOutpatientTime;
    private ImageView ivDoctor;
    private LinearLayout llButton;
    private Toolbar toolBar;
    private TextView tvDoctorName;
    private TextView tvDoctorPosition;
    private RecyclerView recyclerView;
    private Gender doctorGender;
    private String doctorName;
    private boolean isShowButtomButton;

    /**
     * Taken from the arguments in onCreate. It is null when the caller passed no doctor; then the
     * name stays unset and the section list comes out empty.
     */
    private DoctorDataModel doctorDataModel;

    public DoctorIntroFragment() {
    }

    /**
     * Nothing is saved or restored here. Every value is read again from the arguments in onCreate,
     * and the fragment framework keeps those arguments when it recreates the fragment.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void onSaveState(Bundle outState) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so callers must set arguments before showing this
        // fragment. A missing name key gives an empty string.
        doctorName = getArguments().getString("registration_doctor_name", "");
        // An absent key falls back to the name "UNKNOWN". Any stored text that is not exactly the
        // name of a Gender constant makes valueOf throw IllegalArgumentException, and the fragment
        // fails to create.
        doctorGender = Gender.valueOf(getArguments().getString("registration_doctor_gender", "UNKNOWN"));
        isShowButtomButton = getArguments().getBoolean(ARG_SHOW_BUTTOM_BUTTON, false);
        doctorDataModel = getArguments().getParcelable("registration_doctor");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_intro, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        tvDoctorName = view.findViewById(R.id.tv_doctor_name);
        recyclerView = view.findViewById(R.id.rv_skill);
        llButton = view.findViewById(R.id.ll_button);
        btnOutpatientTime = view.findViewById(R.id.btn_outpatient_time);
        ivDoctor = view.findViewById(R.id.iv_doctor);
        tvDoctorPosition = view.findViewById(R.id.tv_doctor_position);

        if (isShowButtomButton) {
            llButton.setVisibility(View.VISIBLE);
            btnOutpatientTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Passes the same doctor object to the schedule screen, under the key this
                    // fragment itself reads.
                    bundle.putParcelable("registration_doctor", doctorDataModel);

                    DoctorSchedFragment fragment = new DoctorSchedFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                    // Replaces whatever occupies the container that holds this fragment's root
                    // view. getView must therefore be attached and its parent must have an id; the
                    // new fragment can later be found by the tag given here.
                    fragmentTransaction.replace(
                            ((ViewGroup)getView().getParent()).getId(),
                            fragment,
                            "doctor_sched_fragment");
                    // Recording the transaction lets back navigation return to this intro screen.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        } else {
            llButton.setVisibility(View.GONE);
            btnOutpatientTime.setOnClickListener(null);
        }

        // A doctor without both a non-blank name and a non-blank number ends setup here: the photo
        // and the section list are never loaded, and the RecyclerView is left without an adapter.
        // A null doctor skips this check and carries on, so the photo request and an empty list
        // are still set up.
        if (doctorDataModel != null) {
            if (StringUtils.isNotBlank(doctorDataModel.getDrName()) && StringUtils.isNotBlank(doctorDataModel.getDrNo())) {
                tvDoctorName.setText(doctorDataModel.getDrName());
                tvDoctorPosition.setText(doctorDataModel.getDrJobTitle());
            } else
                return view;
        }

        // The same default profile image shows while the photo loads and when loading fails.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_profile_new_user);
        options.error(R.drawable.ic_profile_new_user);
        // Both caches are off, so each time the view is built the photo is fetched and decoded
        // again, then cropped to a circle.
        Glide.with(context)
                .load(Utility.getDoctorPhoto(context, doctorDataModel))
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .into(ivDoctor);

        recyclerView.setHasFixedSize(true);


        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        // Runs once, after the first layout. It removes itself before asking for a new layout,
        // because otherwise the new pass would call it again on every layout.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                recyclerView.requestLayout();
            }
        });

        populateRecyclerView();

        return view;
    }

    /**
     * 生成醫師經歷專長列表
     */
    private void populateRecyclerView() {
        // Sections appear in a fixed order: specialty, current post, experience, education. Only
        // null or zero-length values are skipped, so text made only of spaces still gets a row.
        // For example, a specialty and an experience with an empty post and education give two
        // rows, specialty first.
        ArrayList<DoctorIntroModel> skillList = new ArrayList<>();

        if (doctorDataModel != null) {
            if (doctorDataModel.getMedicalEP() != null && doctorDataModel.getMedicalEP().length() != 0)
                skillList.add(new DoctorIntroModel("專長", doctorDataModel.getMedicalEP()));

            if (doctorDataModel.getPresentJob() != null && doctorDataModel.getPresentJob().length() != 0)
                skillList.add(new DoctorIntroModel("目前任職", doctorDataModel.getPresentJob()));

            if (doctorDataModel.getExperience() != null && doctorDataModel.getExperience().length() != 0)
                skillList.add(new DoctorIntroModel("經歷", doctorDataModel.getExperience()));

            if (doctorDataModel.getEducation() != null && doctorDataModel.getEducation().length() != 0)
                skillList.add(new DoctorIntroModel("學歷", doctorDataModel.getEducation()));
        }

        // Create an adapter for the RecyclerView
        DoctorIntroRecyclerViewAdapter doctorRecyclerViewAdapter = new DoctorIntroRecyclerViewAdapter(skillList);

        // Connect the adapter with the RecyclerView
        recyclerView.setAdapter(doctorRecyclerViewAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the toolbar is installed again after returning from the
        // schedule screen. The later cast assumes the host is a MainActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) this.context;
            activity.setSupportActionBar(toolBar);

            // Both the layout's own title view and the action bar title are cleared, so no text
            // shows on the toolbar.
            TextView title = toolBar.findViewById(R.id.title);
            title.setText("");

            // getSupportActionBar is non-null here because setSupportActionBar has just been given
            // this toolbar.
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            ((MainActivity) this.context).hideBottomNavigation();
        }
    }

    public void onBackPressed() {
        // The pop is queued rather than done at once, and it undoes the most recent back-stack
        // entry, whichever fragment recorded it.
        getFragmentManager().popBackStack();
    }

    /**
     * Downloads and decodes an image while blocking the calling thread. On Android it must run off
     * the main thread, which rejects network calls. A malformed URL or any I/O failure returns
     * null, and decodeStream also returns null when the bytes are not an image. The finally block
     * closes the connection in every case.
     */
    public static Bitmap getBitmapFromURL(String src){
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The stream closes before the finally block disconnects, so the whole read happens on
            // an open connection.
            try (InputStream input = connection.getInputStream()) {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Does the same download on a background thread, then shows the result in the given view on
     * the main thread. As an inner class it holds a reference to this fragment until it finishes.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView){
            this.url = url;
            this.imageView = imageView;
        }

        // 非同步實作的地方
        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                URL urlConnection = new URL(url);
                connection = (HttpURLConnection) urlConnection.openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(input);
                }
            } catch (Exception e) {
                // Any exception, not just an I/O error, leaves bitmap null instead of ending the
                // task.
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result sets no bitmap, which clears whatever the view showed before.
            imageView.setImageBitmap(result);
        }
    }
}
