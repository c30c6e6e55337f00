/*
 * Shows an InfoListAdapter in a ListView. The view is inflated once and cached in rootView, and
 * the adapter is attached only at that moment. Assign adapter before the first onCreateView, or
 * the list stays empty.
 */
package app.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jallevio.garakuta.nfcreader.R;

public class InfoListFragment extends Fragment {
    public View rootView = null;

    public InfoListAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_listinfo, container, false);
            ListView listview = rootView.findViewById(R.id.listview);

            if (adapter != null) {
                listview.setAdapter(adapter);
            }
        }

        return rootView;
    }
}
