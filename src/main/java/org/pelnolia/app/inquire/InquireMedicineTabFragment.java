/*
 * Builds the medicine tab page and routes its controls to other screens. The search button and
 * each category label replace R.id.tab_inquire_container through the activity's support fragment
 * manager and push onto the back stack, while the video label opens DummyWebViewActivity. The scan
 * button starts a ZXing 1D barcode scan whose result comes back to this fragment's
 * onActivityResult, where the scanned text becomes the argument of InquireMedicineBagFragment. A
 * layout section is shown in onResume only when the stored favorite hospital code is "A".
 */
package org.pelnolia.app.inquire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.inquire.medicine.BarcodeScanningActivity;
import org.pelnolia.app.inquire.medicine.FindMedicineFragment;
import org.pelnolia.app.inquire.medicine.InquireMedicineBagFragment;
import org.pelnolia.app.inquire.medicine.VideoListFragment;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class InquireMedicineTabFragment extends StateFragment {

    private RecyclerView recyclerView;

    private TextView tvVideoPlay ;
    private Button btnEnterDoctorName,btnScan;
    private TextView tvNasalAdministration,tvQuantitativeSpray,tvDryPowderInhaler,tvSyringe,tvChildrenMedcine
    ,tvOldMenMedcine,tvAntibiotic,tvOthers;
private LinearLayout llMedicationOutpatient;

    public interface OnItemClickListener {

        void onItemClick(Bundle bundle);

    }

    private OnItemClickListener itemClickListener;

    /**
     * Creates the fragment and sets the listener on the instance directly; no arguments bundle is
     * attached.
     */
    public static InquireMedicineTabFragment newInstance(OnItemClickListener listener) {
        InquireMedicineTabFragment f = new InquireMedicineTabFragment();
        f.setItemClickListener(listener);
        return f;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inquire_medicine_tab, container, false);

        tvVideoPlay = (TextView) view.findViewById(R.id.tv_video_play);
        btnEnterDoctorName = (Button) view.findViewById(R.id.btn_enter_doctor_name);
        tvNasalAdministration = (TextView)view.findViewById(R.id.tv_NasalAdministration);
        tvQuantitativeSpray = (TextView)view.findViewById(R.id.tv_QuantitativeSpray);
        tvDryPowderInhaler = (TextView)view.findViewById(R.id.tv_DryPowderInhaler);
        tvSyringe = (TextView)view.findViewById(R.id.tv_Syringe);
        tvChildrenMedcine = (TextView)view.findViewById(R.id.tv_ChildrenMedcine);
        tvOldMenMedcine = (TextView)view.findViewById(R.id.tv_OldMenMedcine);
        tvAntibiotic = (TextView)view.findViewById(R.id.tv_Antibiotic);
        tvOthers = (TextView)view.findViewById(R.id.tv_Others);
        btnScan = view.findViewById(R.id.btn_scan);
        llMedicationOutpatient = view.findViewById(R.id.ll_medication_outpatient);



        // Opens the video in DummyWebViewActivity with an empty title and the same show_exit and
        // close_connection flags the other web view launches use.
        tvVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url","https://www.youtube.com/watch?v=1QbD9F86KCc&feature=youtu.be");
                bundle.putString("title","");
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnEnterDoctorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_INQUIRE_03_01, "藥品搜尋列");

                // Uses the activity's support fragment manager, so the search screen replaces
                // R.id.tab_inquire_container at the activity level rather than among the pager's
                // child fragments.
                FragmentManager fm = getActivity().getSupportFragmentManager(); // for AppCompat
                FragmentTransaction ft = fm.beginTransaction();

                FindMedicineFragment findMedicineFrament=new FindMedicineFragment();
                ft.replace(R.id.tab_inquire_container, findMedicineFrament, "FindMedcineFrament");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // forSupportFragment makes the scan result arrive at this fragment's
                // onActivityResult rather than only at the activity's; only 1D formats are
                // accepted, and BarcodeScanningActivity serves as the capture screen.
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(InquireMedicineTabFragment.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setCaptureActivity(BarcodeScanningActivity.class);
                integrator.setPrompt("Scan");
                integrator.setCameraId(0);
                integrator.setBeepEnabled(true);
                integrator.setBarcodeImageEnabled(true);
                integrator.initiateScan();

            }
        });

        // All eight category labels share one listener; tv_click is a field set when the fragment
        // is constructed, so it is already assigned here even though declared further down.
        tvNasalAdministration.setOnClickListener(tv_click);
        tvQuantitativeSpray.setOnClickListener(tv_click);
        tvDryPowderInhaler.setOnClickListener(tv_click);
        tvSyringe.setOnClickListener(tv_click);
        tvChildrenMedcine.setOnClickListener(tv_click);
        tvOldMenMedcine.setOnClickListener(tv_click);
        tvAntibiotic.setOnClickListener(tv_click);
        tvOthers.setOnClickListener(tv_click);

        return view;
    }

    //tv_小圖示的click
    private View.OnClickListener tv_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToVideoFragment(v);
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so a changed favorite hospital takes effect on return; the null
        // test comes first, so a missing preference hides the section.
        if (SharedPreferencesUtils.getFavoriteHospital(context) != null && SharedPreferencesUtils.getFavoriteHospital(context).equals("A"))
        {
            llMedicationOutpatient.setVisibility(View.VISIBLE);
        }else{
            llMedicationOutpatient.setVisibility(View.GONE);
        }
    }

    //tv_小圖示切換頁面的事件
    public void ToVideoFragment(View view){
        TextView t = (TextView)view;
        FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_INQUIRE_03_02, t.getText().toString());
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title",t.getText().toString());
        videoListFragment.setArguments(bundle);
        FragmentManager fm = getActivity().getSupportFragmentManager(); // for AppCompat
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.tab_inquire_container, videoListFragment, "FindMedcineFrament");
        ft.addToBackStack(null);
        ft.commit();
    }

    //BarcodeScanning回傳事件
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only a successful result for the library's request code is handled; a cancelled scan,
        // any other request, or null contents leaves the screen unchanged.
        if (requestCode == IntentIntegrator.REQUEST_CODE &&
                resultCode == Activity.RESULT_OK) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if(scanResult != null && scanResult.getContents() != null) {
                String scannedCode = scanResult.getContents();
                InquireMedicineBagFragment f3 = new InquireMedicineBagFragment();
                Bundle bundle = new Bundle();
                // The scanned barcode text is passed unchanged under the key
                // "seleted_patient_chartno".
                bundle.putString("seleted_patient_chartno", scannedCode);
                f3.setArguments(bundle);

                FragmentManager fm = getActivity().getSupportFragmentManager(); // for AppCompat
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(R.id.tab_inquire_container, f3, "InquireMedicineBagFragment");
                ft.addToBackStack(null);
                ft.commit();
            }

        }
    }

    /**
     * Nothing is saved or restored for this page.
     */
    @Override
    protected void onSaveState(Bundle savedInstanceState) {
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
