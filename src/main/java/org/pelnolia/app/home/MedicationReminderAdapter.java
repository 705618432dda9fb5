/*
 * Binds a list of MedicationReminderModel entries to cards, each summing up one group of
 * medicines: the visit date taken from the group's first medicine, how many medicines the group
 * holds, and their names joined by commas. Card taps are passed, with the whole entry, to an
 * optional OnItemClickListener set after construction. refreshData swaps new contents into the
 * same held list and rebinds every card.
 */
package org.pelnolia.app.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.network.api.inquire.MedicineRemind;
import org.pelnolia.app.util.DateUtils;

public class MedicationReminderAdapter extends RecyclerView.Adapter<MedicationReminderAdapter.ViewHolder> {

    private OnItemClickListener onItemClickListener;
    private Context context;
    private List<MedicationReminderModel> dataBeanList;

    public MedicationReminderAdapter(Context context, List<MedicationReminderModel> dataBeanList) {
        this.context = context;
        this.dataBeanList = dataBeanList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_division_medicine, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each group must hold at least one medicine, since the date comes from the first one's
        // start date and an empty list would make get(0) throw.
        holder.tvDate.setText(String.format("%s就醫", DateUtils.parserSlashDateFormat(dataBeanList.get(position).getDataBeanList().get(0).getStartDate())));
        // Shown as the count followed by 種藥品, for example 3種藥品.
        holder.tvTypesOfMedicines.setText(String.format("%s種藥品", dataBeanList.get(position).getDataBeanList().size()));

        // Each name is appended with a trailing comma, and the last comma is cut off further down;
        // for example, A and B build "A,B," and become "A,B".
        StringBuffer medicinesBuffer = new StringBuffer();
        for (int i = 0; i < dataBeanList.get(position).getDataBeanList().size(); i++) {
            String strMedicineName = dataBeanList.get(position).getDataBeanList().get(i).getMedicineName() + ",";
            medicinesBuffer.append(strMedicineName);
        }

        String strMedicineName = String.valueOf(medicinesBuffer);
        // For an empty group the buffer is empty and substring(0, -1) throws, which is another
        // reason groups must not be empty.
        String str = strMedicineName.substring(0, strMedicineName.length() - 1);
        holder.tvMedicines.setText(str);

        // A listener is installed on every bind; taps are ignored while no OnItemClickListener is
        // set.
        holder.cdDivisionMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(view, dataBeanList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataBeanList.size();
    }

    public void refreshData(List<MedicationReminderModel> dataBeanList) {
        // Contents are copied into the list the adapter already holds, so the list passed in here
        // is not kept by reference.
        this.dataBeanList.clear();
        this.dataBeanList.addAll(dataBeanList);
        this.notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CardView cdDivisionMedicine;
        TextView tvDivision;
        TextView tvTypesOfMedicines;
        TextView tvDoctor;
        TextView tvDate;
        TextView tvMedicines;

        public ViewHolder(View view) {
            super(view);
            cdDivisionMedicine = view.findViewById(R.id.cd_division_medicine);
            tvDivision = view.findViewById(R.id.tv_division);
            tvTypesOfMedicines = view.findViewById(R.id.tv_types_of_medicines);
            tvDoctor = view.findViewById(R.id.tv_doctor);
            tvDate = view.findViewById(R.id.tv_date);
            tvMedicines = view.findViewById(R.id.tv_medicines);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, MedicationReminderModel dataBean);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
