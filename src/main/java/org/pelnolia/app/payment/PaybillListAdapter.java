/*
 * Renders a list of paybill items in a RecyclerView, one item_paybill row per entry. The context
 * and list are handed in at construction. onCreateViewHolder inflates a row and caches its five
 * text views in a ViewHolder. onBindViewHolder then reformats the item's date, doctor name and
 * amount before setting them. The adapter only reads the list, so getItemCount reflects whatever
 * the caller's list holds.
 */
package org.pelnolia.app.payment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.network.api.payment.PaybillListTask;

public class PaybillListAdapter extends RecyclerView.Adapter<PaybillListAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference rather than copied; a null list is treated as empty by getItemCount.
     */
    private final List<PaybillListTask.PaybillItem> dataList;

    public PaybillListAdapter(Context context, List<PaybillListTask.PaybillItem> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so each bind only sets text on views already found.
         */
        TextView tvInDate, tvTimeDivision, tvCostName, tvDrName, tvPayAmount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvInDate          = itemView.findViewById(R.id.tv_in_date);
            tvTimeDivision    = itemView.findViewById(R.id.tv_time_division);
            tvCostName        = itemView.findViewById(R.id.tv_cost_name);
            tvDrName          = itemView.findViewById(R.id.tv_dr_name);
            tvPayAmount       = itemView.findViewById(R.id.tv_pay_amount);
        }
    }

    @NonNull
    @Override
    public PaybillListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_paybill, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaybillListAdapter.ViewHolder holder, int position) {
        PaybillListTask.PaybillItem item = dataList.get(position);

        // Date: yyyyMMdd -> yyyy/MM/dd
        String inDate = item.getIn_date();
        // Only an exact eight-character value is reformatted, e.g. "12345678" becomes
        // "1234/56/78"; null or any other length passes through unchanged.
        if (inDate != null && inDate.length() == 8) {
            inDate = inDate.substring(0, 4) + "/"
                    + inDate.substring(4, 6) + "/"
                    + inDate.substring(6, 8);
        }
        holder.tvInDate.setText(inDate);
        holder.tvTimeDivision.setText(item.getTime_division());
        holder.tvCostName.setText(item.getCost_name());

        String drName = item.getDr_name();
        Log.d("PaybillAdapter",
            "[" + position + "] dr_name=|" + drName + "| cost=" + item.getCost_name()
            + " time=" + item.getTime_division() + " date=" + item.getIn_date()
            + " amount=" + item.getPay_amount());
        // A null name yields empty text instead of the string "null" followed by the suffix.
        holder.tvDrName.setText(drName != null ? drName + " 醫師" : "");

        // Format amount as integer + 元
        String rawAmount = item.getPay_amount();
        if (rawAmount != null) {
            try {
                // Parsed as a double and then truncated toward zero, so "1250.0" and "1250.9" both
                // show 1250; a non-numeric string lands in the catch.
                int amountInt = (int) Double.parseDouble(rawAmount);
                String text = amountInt + "元";
                SpannableString span = new SpannableString(text);
                // Shrink "元" (last char) to 65%
                int yuanStart = text.length() - 1;
                span.setSpan(new RelativeSizeSpan(0.65f), yuanStart, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvPayAmount.setText(span);
            } catch (NumberFormatException e) {
                // Fallback keeps the raw string and unit but applies no size span.
                holder.tvPayAmount.setText(rawAmount + "元");
            }
        } else {
            // Rows are recycled, so text must be cleared here or a previous item's amount would
            // remain.
            holder.tvPayAmount.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if (dataList == null) return 0;
        return dataList.size();
    }
}
