/*
 * Shows one pending examination order taken from a serialized TasksBean argument. onCreateView
 * looks up the patient in the local database by the task owner's ID and fills in the order fields.
 * When a request number exists, it draws that number as a CODE_39 barcode. onResume sets the
 * toolbar title, hides the more icon and bottom navigation, and raises the window to full
 * brightness. onPause undoes the icon and brightness changes, so the two methods must stay paired.
 */
package org.pelnolia.app.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class PreOrderDetailFragment extends StateFragment {
    private static final String TAG = PreOrderDetailFragment.class.getName();

    public static final String INTENT_KEY_DATA = "pre_order_task_bean";

    private Toolbar toolbar;
    private HomeGetTasks.Result.DataBean.TasksBean taskBean;
    private ImageView ivMore;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            taskBean = (HomeGetTasks.Result.DataBean.TasksBean) getArguments()
                    .getSerializable(INTENT_KEY_DATA);
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pre_order_detail, container, false);

        toolbar = v.findViewById(R.id.toolbar);
        ivMore = v.findViewById(R.id.iv_more);
        ImageView ivBarcode = v.findViewById(R.id.iv_barcode);

        TextView textViewRequestNo = v.findViewById(R.id.tv_request_no);
        TextView textViewName = v.findViewById(R.id.tv_name_value);
        TextView textViewOrderName = v.findViewById(R.id.tv_order_name_value);
        TextView textViewExePlace = v.findViewById(R.id.tv_exe_place_value);
        TextView textViewPrintMemo = v.findViewById(R.id.tv_print_memo_value);

        // Every read of preOrder and the owner is null-guarded, so a missing task or order info
        // still gives a blank screen instead of a crash.
        HomeGetTasks.Result.DataBean.TasksBean.PreOrderInfoBean preOrder =
                (taskBean != null) ? taskBean.getPre_order_info() : null;

        String metaOwnerId = (taskBean != null && taskBean.getOwner() != null) ?
                taskBean.getOwner().getMeta_owner_id() : null;

        // The name stays empty unless the owner ID is present and the local database returns a
        // patient with a non-null name.
        String patientName = "";
        if (metaOwnerId != null) {
            LocalDBHelper dbHelper = new LocalDBHelper(context);
            PatientProfile patient = dbHelper.selectCheckPatientById(metaOwnerId);
            if (patient != null && patient.getPatientName() != null) {
                // If the stored patient is the logged-in user, a fixed label is shown instead of
                // the name.
                patientName = patient.getPatientId().equals(SharedPreferencesUtils.getUserId(context)) ?
                        "您" :
                        patient.getPatientName();
            }
        }

        textViewName.setText(patientName);
        // defaultString turns a null field into an empty string, so each text view gets an empty
        // string rather than null.
        textViewOrderName.setText(preOrder != null ? StringUtils.defaultString(preOrder.getOrder_name()) : "");
        textViewExePlace.setText(preOrder != null ? StringUtils.defaultString(preOrder.getExe_place()) : "");
        textViewPrintMemo.setText(preOrder != null ? StringUtils.defaultString(preOrder.getPrint_memo()) : "");
        textViewRequestNo.setText(StringUtils.defaultString(preOrder != null ? preOrder.getRequest_no() : null));

        String requestNo = preOrder != null ? preOrder.getRequest_no() : null;

        // isEmpty is true for both null and "", so no barcode is encoded and the image view keeps
        // its layout content.
        if(!StringUtils.isEmpty(requestNo)) {
            // 檢查條碼
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            try {
                // The bitmap is 900 by 300 pixels before the ImageView scales it; if encoding
                // throws WriterException, the error is logged and the image is left unset.
                Bitmap bitmap = barcodeEncoder.encodeBitmap(requestNo, BarcodeFormat.CODE_39, 900, 300);
                ivBarcode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                DebugLog.e(TAG, "barcode encode failed: " + e.getMessage());
            }
        }
        
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.context instanceof AppCompatActivity) {

            ((AppCompatActivity) this.context).setSupportActionBar(toolbar);
            ((AppCompatActivity) this.context).getSupportActionBar().setTitle("");

            HomeGetTasks.Result.DataBean.TasksBean.PreOrderInfoBean preOrder =
                    (taskBean != null) ? taskBean.getPre_order_info() : null;
            // Uses the order's card type title when it is non-empty, otherwise a fixed default
            // title.
            String title = (preOrder != null && !StringUtils.isEmpty(preOrder.getCard_type_title())) ?
                    preOrder.getCard_type_title() :
                    "待執行檢查";
            ((TextView) toolbar.findViewById(R.id.title)).setText(title);

            ((AppCompatActivity) this.context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) this.context).getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setNavigationOnClickListener(view -> onBackPressed());

            ((MainActivity) this.context).hideBottomNavigation();
        }

        // ivMore comes from this fragment's own layout; it is hidden while this screen is resumed
        // and shown again in onPause.
        if (ivMore != null) {
            ivMore.setVisibility(View.GONE);
        }

        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A value of 1 sets this window to full brightness while the barcode is on screen; it
        // overrides the system setting until onPause resets it.
        lp.screenBrightness = 1;
        window.setAttributes(lp);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (ivMore != null) {
            ivMore.setVisibility(View.VISIBLE);
        }

        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting, so leaving this
        // screen does not keep it at full brightness.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lp);
    }

    public void onBackPressed() {
        // Pops the transaction that showed this fragment, returning to whatever screen it
        // replaced.
        getFragmentManager().popBackStack();
    }
}
