/*
 * Renders each suggested department as a card showing its name and its introduction text, with two
 * tappable areas. The introduction is read through CathayHospitalDBHelper during each bind. Taps
 * on either area are forwarded, together with the row's department, to a single
 * OnItemClickListener, which tells them apart by the clicked view's id.
 */
package org.pelnolia.app.registration.donotknow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;

public class SymptomAdapter extends RecyclerView.Adapter<SymptomAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list is stored as given; getItemCount reads its size on each call, so it must
     * be non-null.
     */
    private List<GetFindDivisionTask.Result.Data> dataList;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    SymptomAdapter(Context context, List<GetFindDivisionTask.Result.Data> data) {
        this.mContext = context;
        this.dataList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_symptom_introduction, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.tvTitleDivision.setText(dataList.get(position).getDeptName());
        CathayHospitalDBHelper cathayHospitalDBHelper = new CathayHospitalDBHelper(mContext);
        // A new helper is created and queried on the calling thread on every bind, so recycled
        // rows repeat the lookup while scrolling.
        CostIntroductionData costIntroductionData = cathayHospitalDBHelper.selectIntroduction(dataList.get(position).getDeptID());
        holder.tvIconContentDivision.setText(costIntroductionData.getIntroduction());
        // Both cards call the same listener with the same department, and the receiver uses
        // v.getId() to choose the action; with no listener set, taps do nothing.
        holder.cvDivisionIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, dataList.get(position));
                }
            }
        });
        holder.cvOutpatientTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, dataList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cvDivisionIntroduction;
        private CardView cvOutpatientTime;
        private TextView tvTitleDivision;
        private TextView tvIconContentDivision;


        public ViewHolder(View v) {
            super(v);

            cvDivisionIntroduction = (CardView) v.findViewById(R.id.cv_division_introduction);
            cvOutpatientTime = (CardView) v.findViewById(R.id.cv_outpatient_time);
            tvTitleDivision = (TextView) v.findViewById(R.id.tv_title_division);
            tvIconContentDivision = (TextView) v.findViewById(R.id.tv_icon_content_division);
        }
    }

    /**
     * Receives the tapped card view and that row's department.
     */
    interface OnItemClickListener {
        void onItemClick(View view, GetFindDivisionTask.Result.Data divisionData);
    }
}
