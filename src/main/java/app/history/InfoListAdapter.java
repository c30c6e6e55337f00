/*
 * Supplies InfoItem rows to a ListView. It inflates list_info when no recycled view is given and
 * shows selected items on a gray background. addItem appends items and numbers them from 1 in
 * insertion order, and that number is also the row id.
 */
package app.history;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallevio.garakuta.nfcreader.R;

import java.util.ArrayList;

public class InfoListAdapter extends BaseAdapter {

    public LayoutInflater inflater = null;

    public ArrayList<InfoItem> items = new ArrayList<>();
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused as it is; its text and background are overwritten below.
        if (view == null)
            view = inflater.inflate(R.layout.list_info, parent, false);

        InfoItem item = items.get(position);
        ((TextView)view.findViewById(R.id.text_title)).setText(item.title);
        ((TextView)view.findViewById(R.id.text_detail)).setText(item.detail);

        // The Boolean is unboxed here. addItem sets it to false, but items put straight into the
        // list must set it themselves before they are shown.
        if (item.selected.booleanValue())
            view.setBackgroundColor(Color.GRAY);
        else
            view.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }

    public InfoListAdapter(Context context) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(String title, String detail) {
        InfoItem item = new InfoItem();
        // The id is the size before adding plus one, so the third item added gets 3.
        item.id = items.size() + 1;
        item.title = title;
        item.detail = detail;
        item.selected = false;
        items.add(item);
    }
}
