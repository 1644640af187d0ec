/*
 * Shows KeyValueEntry currencies as item_currency rows, with the key in the code view and the
 * value in the name view, and ends the hosting activity with the tapped currency as its result. A
 * new click listener is set on every bind and captures that position's entry, so a recycled row
 * reports the currency it shows now rather than the one it was created for.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calculation.R;

import java.util.List;

import app.model.KeyValueEntry;

/** The currencies of TaxChoose (code as key, name as value); a tapped row is returned as the pick. */
public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.RowHolder> {

    /**
     * Held so that a tap can set the result of this activity and close it, which means the adapter
     * must belong to the activity whose caller receives the pick.
     */
    private final Activity activity;
    private final List<KeyValueEntry> currencies;

    public CurrencyAdapter(Activity activity, List<KeyValueEntry> currencies) {
        this.activity = activity;
        this.currencies = currencies;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final KeyValueEntry currency = currencies.get(position);
        holder.code.setText(currency.getKey());
        holder.name.setText(currency.getValue());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TaxExchangeActivity reads the pick from result 0x41 with "code" and "name".
                activity.setResult(0x41, new Intent().putExtra("code", currency.getKey()).putExtra("name", currency.getValue()));
                activity.finish();
                // Called after finish so that the animations apply to the closing of this
                // activity.
                activity.overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return currencies.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {

        final TextView code;
        final TextView name;

        RowHolder(View itemView) {
            super(itemView);
            code = itemView.findViewById(R.id.currency_code);
            name = itemView.findViewById(R.id.currency_name);
        }
    }
}
