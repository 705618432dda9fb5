/*
 * Binds one doctor row of a schedule section: a circle-cropped photo loaded through Glide, room
 * number, doctor name, job title, an optional cost note, an optional cover-doctor line and a
 * register button. The row's RegistrationStatus drives the button's text and background and
 * decides whether it is enabled and forwards clicks. Because holders are reused, every optional
 * view is set in both branches, and statuses that cannot register restore the default button
 * background each holder keeps.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.network.api.data_model.RegistrationStatus;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.Utility;

public class ItemOpdDrRecyclerViewAdapter extends RecyclerView.Adapter<ItemOpdDrRecyclerViewAdapter.ItemOpdDrViewHolder> {

    private ArrayList<HospSchedModel.ItemOpdDrModel> arrayList = new ArrayList<>();
    private Context context;
    private OnItemClickListener onItemClickListener;

    public ItemOpdDrRecyclerViewAdapter(Context context, ArrayList<HospSchedModel.ItemOpdDrModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ItemOpdDrViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_opd_dr_layout, viewGroup, false);
        return new ItemOpdDrViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemOpdDrViewHolder itemOpdDrViewHolder, int i) {
        // The position is copied into a final local so the click listeners created below report
        // the position of this binding.
        final int position = i;
        final HospSchedModel.ItemOpdDrModel itemOpdDrModel = arrayList.get(i);
        DebugLog.v("devtag", new Gson().toJson(itemOpdDrModel));
        RequestOptions requestOptions = new RequestOptions();
        // getDrnosex only picks the drawable shown when loading fails, and the placeholder is the
        // same for every case. A null value takes the default branch.
        switch (StringUtils.defaultString(arrayList.get(i).getDataBean().getDrnosex())) {
            case "M":
                requestOptions.placeholder(R.drawable.ic_profile_new_user);
                requestOptions.error(R.drawable.ic_profile_doctor_m);
                break;
            case "F":
                requestOptions.placeholder(R.drawable.ic_profile_new_user);
                requestOptions.error(R.drawable.ic_profile_doctor_f);
                break;
            default:
                // 性別不明時使用預設頭像
                requestOptions.placeholder(R.drawable.ic_profile_new_user);
                requestOptions.error(R.drawable.ic_profile_new_user);
                break;
        }
        // Loads whatever Utility.getDoctorPhoto returns for this row's bean. The options above set
        // the loading and failure images, and CircleCrop crops the result to a circle.
        Glide.with(context)
                .load(Utility.getDoctorPhoto(this.context, itemOpdDrModel.getDataBean()))
                .apply(requestOptions)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(itemOpdDrViewHolder.profileDoctor);

        itemOpdDrViewHolder.roomNo.setText(itemOpdDrModel.getDataBean().getRoomno());
        itemOpdDrViewHolder.doctorName.setText(itemOpdDrModel.getDataBean().getDrname());

        RegistrationStatus regStatus = itemOpdDrModel.getRegStatus();
        // STOPPED and CLOSED get fixed labels whatever the server text is. Every other status
        // shows the bean's button text, or the status's own get() text when that is null; for
        // example, FIRSTVISIT with no button text shows FIRSTVISIT.get().
        if (regStatus == RegistrationStatus.STOPPED) {
            itemOpdDrViewHolder.register.setText("已停診");
        } else if (regStatus == RegistrationStatus.CLOSED) {
            itemOpdDrViewHolder.register.setText("已截止");
        } else {
            String buttonText = itemOpdDrModel.getDataBean().getButtonText();
            itemOpdDrViewHolder.register.setText(buttonText == null ? regStatus.get() : buttonText);
        }

        itemOpdDrViewHolder.tvDoctor.setText(itemOpdDrModel.getDataBean().getJobtitle());

        final String costCName = itemOpdDrModel.getDataBean().getCostname();
        // A blank cost name (null, empty or whitespace) hides the view. The text is cleared as
        // well so a recycled holder does not keep the previous row's note.
        if (StringUtils.isNotBlank(costCName)) {
            itemOpdDrViewHolder.costName.setText(costCName);
            itemOpdDrViewHolder.costName.setVisibility(View.VISIBLE);
        } else {
            itemOpdDrViewHolder.costName.setText("");
            itemOpdDrViewHolder.costName.setVisibility(View.GONE);
        }

        final String coverDoctor = itemOpdDrModel.getDataBean().getCoverdrname();
        // The cover-doctor line appears only when roomstate is exactly "3" and a cover name is
        // present, and the name is placed before the fixed suffix in the format string. Any other
        // roomstate hides the line even when a cover name is set.
        if ("3".equals(itemOpdDrModel.getDataBean().getRoomstate())
                && StringUtils.isNoneBlank(coverDoctor)) {
            itemOpdDrViewHolder.tvCoverDoctor.setText(String.format("%s 醫師 代診", coverDoctor));
            itemOpdDrViewHolder.tvCoverDoctor.setVisibility(View.VISIBLE);
        } else {
            itemOpdDrViewHolder.tvCoverDoctor.setText("");
            itemOpdDrViewHolder.tvCoverDoctor.setVisibility(View.GONE);
        }

        // REGISTERED and FOLLOWUP use the primary button background, and FIRSTVISIT and LIMITFIRST
        // use the first-registration background; all four enable the button and forward clicks.
        // Other statuses, including STOPPED and CLOSED, restore the layout's own background and
        // disable the button, which also stops any click listener left from an earlier binding of
        // this holder from firing.
        switch (regStatus) {
            case REGISTERED:
            case FOLLOWUP:
                itemOpdDrViewHolder.register.setBackground(context.getResources().getDrawable(R.drawable.bg_primary_btn_normal));
                itemOpdDrViewHolder.register.setEnabled(true);
                itemOpdDrViewHolder.register.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole list is refreshed before the click is passed on. The listener
                        // then gets the clicked button, the bound position and the row model; with
                        // no listener set, the click only refreshes.
                        notifyDataSetChanged();
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, position, itemOpdDrModel);
                        }
                    }
                });
                break;
            case FIRSTVISIT:
            case LIMITFIRST:
                itemOpdDrViewHolder.register.setBackground(context.getResources().getDrawable(R.drawable.bg_first_reg_btn_normal));
                itemOpdDrViewHolder.register.setEnabled(true);
                itemOpdDrViewHolder.register.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same click handling as the REGISTERED and FOLLOWUP branch.
                        notifyDataSetChanged();
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, position, itemOpdDrModel);
                        }
                    }
                });
                break;
            default:
                itemOpdDrViewHolder.register.setBackground(itemOpdDrViewHolder.registerDefaultBackground);
                itemOpdDrViewHolder.register.setEnabled(false);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ItemOpdDrViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        private CardView itemLayout;
        private ImageView profileDoctor;
        private TextView roomNo;
        private TextView doctorName;
        private Button register;
        private TextView tvDoctor;
        private TextView costName;
        private TextView tvCoverDoctor;
        private Drawable registerDefaultBackground;

        public ItemOpdDrViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.item_layout);
            profileDoctor = itemView.findViewById(R.id.iv_profile_doctor);
            roomNo = itemView.findViewById(R.id.tv_room_number);
            doctorName = itemView.findViewById(R.id.tv_doctor_name);
            costName = itemView.findViewById(R.id.tv_hint);
            register = itemView.findViewById(R.id.btn_register);
            tvDoctor = itemView.findViewById(R.id.tv_doctor);
            tvCoverDoctor = itemView.findViewById(R.id.tv_cover_doctor);
            // The layout's own button background is captured once per holder, before any binding
            // changes it, so the default status branch can restore it.
            registerDefaultBackground = register.getBackground();
        }

    }

    /**
     * Click callback shared by both schedule adapters. The view is the clicked button, the
     * position is the row's index within its own section at bind time, and the model is that row's
     * ItemOpdDrModel.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, HospSchedModel.ItemOpdDrModel itemOpdDrModel);
    }
}
