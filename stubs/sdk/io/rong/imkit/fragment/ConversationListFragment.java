// Stand-in for RongCloud IMKit's conversation list (not served here): the conversations of the
// connected user kept on this device, each shown with the other user's name from the app's
// UserInfoProvider (asked off the main thread); a tap opens the chat.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private ListView listView;
    private final List<String> targets = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.getInstance().startPrivateChat(getContext(), targets.get(position), names.get(position));
            }
        });
        initFragment(null);
        return listView;
    }

    /** Loads the list again; the uri (which conversation types to show) is not used here. */
    public void initFragment(Uri uri) {
        final RongIM im = RongIM.getInstance();
        if (im == null || adapter == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> ids = im.getConversationTargets();
                final List<String> labels = new ArrayList<>();
                for (String id : ids) {
                    UserInfo info = im.getUserInfo(id);
                    labels.add(info == null || info.getName() == null ? id : info.getName());
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        targets.clear();
                        targets.addAll(ids);
                        names.clear();
                        names.addAll(labels);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
