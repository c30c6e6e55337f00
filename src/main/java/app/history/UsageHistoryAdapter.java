/*
 * Binds TransitRecord entries to rows of a RecyclerView. Each holder caches its views and two
 * ConstraintSets cloned from the row: a one-line form with the exit time and station cleared, and
 * the original two-line form. onBindViewHolder chooses the icon, labels and form from usageType.
 * Charges (0x07), bus, goods, special types and types 3 and 35 use one line; anything else is
 * shown as a train trip with entry and exit stations. The items list is set from outside and may
 * be null, which counts as empty.
 */
package app.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.jallevio.garakuta.nfcreader.R;

import java.util.ArrayList;

public class UsageHistoryAdapter extends RecyclerView.Adapter<UsageHistoryAdapter.UsageViewHolder> {

    /**
     * Null until assigned from outside; getItemCount treats null as zero rows.
     */
    public ArrayList<TransitRecord> items;
    public Context context;

    /**
     * コンストラクタ
     */
    public UsageHistoryAdapter(Context context) {
        this.context = context;
    }

    public class UsageViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout layout;
        public TextView numberText;
        public TextView dateText;
        public TextView terminalText;
        public TextView processText;
        public TextView payText;
        public TextView remainText;
        public ImageView typeImage;

        public TextView timeInText;
        public TextView stationInText;
        public TextView timeOutText;
        public TextView stationOutText;

        public ConstraintSet timeInConstraints = new ConstraintSet();
        public ConstraintSet timeOutConstraints = new ConstraintSet();

        public UsageViewHolder(View v) {
            super(v);

            layout = v.findViewById(R.id.layout_list);
            dateText = v.findViewById(R.id.text_date);
            numberText = v.findViewById(R.id.text_number);
            terminalText =  v.findViewById(R.id.text_terminal_value);
            processText =  v.findViewById(R.id.text_process_value);
            timeInText = v.findViewById(R.id.text_time_in);
            stationInText = v.findViewById(R.id.text_station_in);
            timeOutText = v.findViewById(R.id.text_time_out);
            stationOutText = v.findViewById(R.id.text_station_out);
            payText = v.findViewById(R.id.text_pay);
            remainText = v.findViewById(R.id.text_remain);
            typeImage = v.findViewById(R.id.image_type);

            // Both sets start from the row as inflated, and only timeInConstraints is changed
            // afterwards. timeOutConstraints therefore keeps the two-line layout and can restore
            // it after the holder has been used for a one-line row.
            timeInConstraints.clone(layout);
            timeOutConstraints.clone(layout);
            // Anchors the time-in label's bottom to image_pay's top and drops all constraints of
            // the exit views, which turns the row into one line.
            timeInConstraints.connect(R.id.text_time_in, ConstraintSet.BOTTOM, R.id.image_pay, ConstraintSet.TOP);
            timeInConstraints.clear(R.id.text_station_out);
            timeInConstraints.clear(R.id.text_time_out);
        }

        /**
         * Hides the exit views and applies the one-line constraints. Every one-line branch of
         * onBindViewHolder calls this, because a recycled holder may still carry the two-line
         * state.
         */
        public void clearTimeAndStation() {
            timeOutText.setVisibility(View.GONE);
            stationOutText.setVisibility(View.GONE);
            timeInConstraints.applyTo(layout);
            // Clears the layout's stored constraint set so it does not override the constraints
            // just applied.
            layout.setConstraintSet(null);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @NonNull
    @Override
    public UsageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.list_usage_history, parent, false);
        UsageViewHolder vh = new UsageViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull UsageViewHolder holder, int position) {
        TransitRecord usage = items == null ? null : items.get(position);

        holder.numberText.setText(String.format("No.%d", usage.sequence));
        // The year is kept as an offset from 2000: year 23, month 4, day 1 shows as "2023/4/1".
        holder.dateText.setText(String.format("%d/%d/%d", usage.year + 2000, usage.month, usage.day));
        // The terminal and process labels come from TransitRecord's static name tables, keyed by
        // the raw machine and usage type codes.
        holder.terminalText.setText(TransitRecord.machineNames.get(usage.machineType));
        holder.processText.setText(TransitRecord.usageNames.get(usage.usageType));
        // A negative fare shows "不明" (unknown). Otherwise it is grouped with commas, so 1234 shows
        // as "1,234 円".
        if (usage.fare >= 0)
            holder.payText.setText(String.format("%,d 円", usage.fare));
        else
            holder.payText.setText("不明");
        holder.remainText.setText(String.format("%,d 円", usage.balance));

        // Type 0x07 is checked first, so it never reaches the bus, goods or special tests below.
        if (usage.usageType == 0x07) {
            holder.clearTimeAndStation();
            holder.typeImage.setImageDrawable(context.getDrawable(R.mipmap.ic_ic_card));
            holder.stationInText.setText(usage.entryStationName);
            holder.stationOutText.setText("");
            holder.timeInText.setText(R.string.deposite_station);
            holder.timeOutText.setText("");
        } else {
            // The order of these tests decides the row form: a code that matches several of them
            // gets the first match.
            if (TransitRecord.isBusRelated(usage.usageType)) {
                holder.clearTimeAndStation();
                holder.typeImage.setImageDrawable(context.getDrawable(R.drawable.ic_bus));
                holder.stationInText.setText(usage.busStopName);
                holder.stationOutText.setText("");
                holder.timeInText.setText(R.string.trafic_line);
                holder.timeOutText.setText("");
            } else if (TransitRecord.isGoodsPurchase(usage.usageType)) {
                holder.clearTimeAndStation();
                holder.typeImage.setImageDrawable(context.getDrawable(R.drawable.ic_bag));
                // Two-digit padded: hour 9 and minute 5 show "09:05".
                holder.stationInText.setText(String.format("%02d:%02d", usage.hour, usage.minute));
                holder.stationOutText.setText("");
                holder.timeInText.setText(R.string.time_h_m_s);
                holder.timeOutText.setText("");
            } else if (TransitRecord.isSpecialType(usage.usageType)) {
                holder.clearTimeAndStation();
                holder.typeImage.setImageDrawable(context.getDrawable(R.drawable.ic_diposite));
                holder.stationInText.setText(usage.entryStationName);
                holder.stationOutText.setText("");
                holder.timeInText.setText(R.string.deposite_station);
                holder.timeOutText.setText("");
            } else if (usage.usageType == 3 || usage.usageType == 35) {
                holder.clearTimeAndStation();
                holder.typeImage.setImageDrawable(context.getDrawable(R.drawable.ic_train_ticket));
                holder.stationInText.setText(usage.entryStationName);
                holder.stationOutText.setText("");
                holder.timeInText.setText(R.string.deposite_station);
                holder.timeOutText.setText("");
            } else {
                // The train row explicitly restores visibility and the two-line constraints, since
                // the holder may last have been bound as a one-line row.
                holder.timeOutText.setVisibility(View.VISIBLE);
                holder.stationOutText.setVisibility(View.VISIBLE);
                holder.timeOutConstraints.applyTo(holder.layout);
                holder.layout.setConstraintSet(null);
                holder.typeImage.setImageDrawable(context.getDrawable(R.drawable.ic_train));
                holder.stationInText.setText(usage.entryStationName);
                holder.stationOutText.setText(usage.exitStationName);
                holder.timeInText.setText(R.string.enter_station);
                holder.timeOutText.setText(R.string.exit_station);
            }
        }
    }
}
