/*
 * Hosts the usage history list. On the first onCreateView it inflates the layout, creates a
 * UsageHistoryAdapter, hands it the items list if one is set, and attaches a vertical
 * LinearLayoutManager. Later calls return the cached rootView, so items must be set before the
 * view is first created. remainText is only looked up here, not filled.
 */
package app.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallevio.garakuta.nfcreader.R;

import java.util.ArrayList;

public class UsageHistoryFragment extends Fragment {

    public View rootView;
    public TextView remainText;

    public ArrayList<TransitRecord> items;
    public UsageHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_usage_history, container, false);
            remainText = rootView.findViewById(R.id.text_value_remain);

            RecyclerView listview = rootView.findViewById(R.id.list_history);

            adapter = new UsageHistoryAdapter(getActivity());
            // The adapter gets the same list object, not a copy, so later changes to items are the
            // adapter's data too.
            if (items != null)
                adapter.items = items;
            listview.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            listview.setAdapter(adapter);
        }

        return rootView;
    }
}
