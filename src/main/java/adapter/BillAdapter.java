/*
 * Shows a list of UserRecord as item_bill rows in a RecyclerView, writing each record's period,
 * payment and remaining into the three text views of its row. RowHolder looks the views up once
 * when a row is inflated, so onBindViewHolder, which runs again for every recycled row, only sets
 * text. The list is kept by reference, so getItemCount follows the caller's list.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calculation.R;

import java.util.List;

import app.model.UserRecord;

/** The rows of a repayment schedule: period, payment and remaining amount. */
public class BillAdapter extends RecyclerView.Adapter<BillAdapter.RowHolder> {

    private final List<UserRecord> records;

    /** The rows are inflated in the list's own context, so they take the theme of its layout. */
    public BillAdapter(Context context, List<UserRecord> records) {
        this.records = records;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so that
        // the row's layout params are resolved against it.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        UserRecord record = records.get(position);
        holder.period.setText(record.period);
        holder.payment.setText(record.payment);
        holder.remaining.setText(record.remaining);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {

        final TextView period;
        final TextView payment;
        final TextView remaining;

        RowHolder(View itemView) {
            super(itemView);
            period = itemView.findViewById(R.id.bill_period);
            payment = itemView.findViewById(R.id.bill_payment);
            remaining = itemView.findViewById(R.id.bill_remaining);
        }
    }
}
