/*
 * Shows the order-inquiry tab as a list of tappable progress rows and reports which row was tapped
 * to a caller-supplied listener. Each row's click builds a Bundle whose int "inquire_order_index"
 * is a fixed number from 0 to 6 and hands it to OnItemClickListener, so the caller decides where
 * to navigate. Two rows depend on preferences read in onCreateView: the COVID-19 row is shown or
 * removed, while the precision-medicine row can only be switched on.
 */
package org.pelnolia.app.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class InquireOrderTabFragment extends StateFragment {
    /**
     * Kept only in this field and not in the arguments Bundle, so an instance made without
     * newInstance or setItemClickListener has no listener and its row clicks do nothing.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Creates the fragment and attaches the listener directly; passing null makes every row tap
     * fall through the null checks below.
     */
    public static InquireOrderTabFragment newInstance(OnItemClickListener onItemClickListener) {
        InquireOrderTabFragment instance = new InquireOrderTabFragment();
        instance.setItemClickListener(onItemClickListener);

        return instance;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inquire_order_tab,
                container, false);

        RelativeLayout rlConsulting = rootView.findViewById(R.id.rl_consulting_progress);
        RelativeLayout rlPickUpMedicine = rootView.findViewById(R.id.rl_pick_up_medicine_progress);
        RelativeLayout rlBloodDraw = rootView.findViewById(R.id.rl_blood_draw_progress);
        RelativeLayout rlCheckUp = rootView.findViewById(R.id.rl_check_up_progress);
        RelativeLayout rlXRayExam = rootView.findViewById(R.id.rl_x_ray_examination_progress);
        RelativeLayout rlCovid19Progress = rootView.findViewById(R.id.rl_covid_progress);
        RelativeLayout rlPrecisionMedicine = rootView.findViewById(R.id.rl_precision_medicine);

        /*
         * 如有經過 covid-19 報偵後，就顯示
         * */
        boolean show_covid19 = SharedPreferencesUtils.isCovid19Exmreport(context);
        // GONE takes the row out of the layout, so the click listener set on it further down can
        // never fire while the preference is false.
        rlCovid19Progress.setVisibility(show_covid19 ? View.VISIBLE : View.GONE);

        rlConsulting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time rather than when the view is built, so a listener set
                // after onCreateView still receives taps.
                if (itemClickListener != null) {
                    Bundle bundle = new Bundle();
                    // Index 0 is the consulting row; the other rows send 1 to 6 in the order they
                    // are wired here, and the listener must map the same numbers.
                    bundle.putInt("inquire_order_index", 0);
                    itemClickListener.onItemClick(bundle);
                }
            }
        });

        rlPickUpMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("inquire_order_index", 1);
                    itemClickListener.onItemClick(bundle);
                }
            }
        });

        rlBloodDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("inquire_order_index", 2);
                    itemClickListener.onItemClick(bundle);
                }
            }
        });

        rlCheckUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("inquire_order_index", 3);
                    itemClickListener.onItemClick(bundle);
                }
            }
        });

        rlXRayExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("inquire_order_index", 4);
                    itemClickListener.onItemClick(bundle);
                }
            }
        });

        // Index 5 can only be sent when the row is visible, since a GONE view receives no taps.
        rlCovid19Progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("inquire_order_index", 5);
                    itemClickListener.onItemClick(bundle);
                }
            }
        });

        // Only turns the row on; when the preference is false, the visibility declared in the
        // layout file is kept, unlike the COVID-19 row, which is set both ways.
        if (SharedPreferencesUtils.isQueryTpmi(context)) {
            rlPrecisionMedicine.setVisibility(View.VISIBLE);
        }

        rlPrecisionMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("inquire_order_index", 6);
                    itemClickListener.onItemClick(bundle);
                }
            }
        });


        return rootView;
    }

    /**
     * Nothing is saved or restored here; the row visibilities are recomputed from preferences on
     * every onCreateView.
     */
    @Override
    protected void onSaveState(Bundle outState) {
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
    }

    /**
     * Receives a Bundle holding the int "inquire_order_index" of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(Bundle bundle);
    }
}
