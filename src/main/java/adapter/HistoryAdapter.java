/*
 * Feeds a ListView with RecordInfo rows, reusing convertView and inflating history_item only when
 * no view is offered for recycling. The highlighted row is fixed at construction by the selected
 * index, so moving the highlight needs a new adapter, and an index outside the list highlights
 * nothing. Item ids are positions, so they change when the list does.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltedex.calculation.R;

import java.util.List;

import app.model.RecordInfo;

/**
 * Rows of the history popup: the stored equation over its result. The list is the caller's own,
 * so its changes show after notifyDataSetChanged.
 */
public class HistoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<RecordInfo> records;
    private final int selected;

    public HistoryAdapter(Context context, List records, int selected) {
        this.context = context;
        this.records = records;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
        }
        RecordInfo record = records.get(position);
        ((TextView) convertView.findViewById(R.id.history_item_equation)).setText(record.getEquation());
        ((TextView) convertView.findViewById(R.id.history_item_result)).setText("=" + record.getResult());
        // Set on every bind, false included, because a recycled view may still carry the selected
        // state of the row it showed before.
        convertView.setSelected(position == selected);
        return convertView;
    }
}
