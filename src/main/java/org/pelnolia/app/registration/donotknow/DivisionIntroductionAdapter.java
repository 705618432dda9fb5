/*
 * Lists doctors as cards showing a photo, the doctor's name and the text from getMedicalEP, and
 * reports which doctor was tapped. Each bind loads the photo with Glide from the source that
 * Utility.getDoctorPhoto gives for that model. The card's click handler passes the bound
 * DoctorDataModel to the listener set through setOnItemClickListener. refreshData replaces the
 * contents and redraws all cards.
 */
package org.pelnolia.app.registration.donotknow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.registration.DoctorDataModel;
import org.pelnolia.app.util.Utility;

public class DivisionIntroductionAdapter extends RecyclerView.Adapter<DivisionIntroductionAdapter.ViewHolder> {

    private List<DoctorDataModel> doctorDataModelList;
    private OnItemClickListener onItemClickListener;

    private Context mContext;

    public DivisionIntroductionAdapter(Context context, List<DoctorDataModel> doctorDataModelList) {
        this.doctorDataModelList = doctorDataModelList;
        mContext = context;
    }

    /**
     * Package-private, so only classes in this package can implement it. It receives the model
     * itself rather than a position, so the receiver needs no index lookup.
     */
    interface OnItemClickListener {
        void onItemClick(View view, DoctorDataModel model);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cvItemLayout;

        private ImageView ivDoctorPhoto;
        private TextView tvDoctorJobTitle;
        private TextView tvDoctorName;
        private TextView tvDoctorTalent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cvItemLayout = itemView.findViewById(R.id.cv_item_layout);
            ivDoctorPhoto = itemView.findViewById(R.id.iv_doctor_photo);
            tvDoctorJobTitle = itemView.findViewById(R.id.tv_doctor_job_title);
            tvDoctorName = itemView.findViewById(R.id.tv_doctor_name);
            tvDoctorTalent = itemView.findViewById(R.id.tv_doctor_talent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(mContext).inflate(R.layout.card_doctor_introduction,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DoctorDataModel model=doctorDataModelList.get(position);

        //设置图片
        RequestOptions requestOptions = new RequestOptions();
        // The same profile drawable is shown while the image loads and when loading fails, so a
        // card without a loadable photo still shows a picture.
        requestOptions.placeholder(R.drawable.ic_profile_new_user);
        requestOptions.error(R.drawable.ic_profile_new_user);
        RequestBuilder builder = Glide.with(mContext)
                .load(Utility.getDoctorPhoto(mContext,doctorDataModelList.get(position)))
                .apply(requestOptions).fitCenter();
        // Glide binds the request to the ImageView. A recycled holder's earlier load is therefore
        // replaced by this one instead of showing the previous doctor's photo.
        builder.into(holder.ivDoctorPhoto);

        holder.tvDoctorName.setText(model.getDrName());
        holder.tvDoctorTalent.setText(model.getMedicalEP());
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks; the model is the one captured at this bind.
        holder.cvItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(v,model);
                }
            }
        });
    }

    /**
     * Empties and refills the list passed to the constructor in place, then redraws every card.
     */
    public void refreshData(List<DoctorDataModel> list) {
        doctorDataModelList.clear();
        doctorDataModelList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return doctorDataModelList.size();
    }
}
