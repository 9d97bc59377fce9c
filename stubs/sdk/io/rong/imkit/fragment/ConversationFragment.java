// Stand-in for RongCloud IMKit's chat fragment (not served here): the messages of the private
// conversation named by the hosting activity's data uri (targetId), and a box to write more.
// Messages stay on this device; there is no IM server to deliver them.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment {
    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String targetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        targetId = getActivity().getIntent().getData().getQueryParameter("targetId");
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        Button send = new Button(getContext());
        send.setText("发送");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        root.addView(bar);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    RongIM.getInstance().sendMessage(targetId, text);
                    input.setText("");
                    // The list is rebuilt from RongIM only when the view is created and after this
                    // fragment sends. Nothing here listens for incoming messages, so a message
                    // that arrives meanwhile shows only on the next send or reopen. RongCloud's
                    // IMKit chat screen adds received messages as they arrive.
                    load();
                }
            }
        });
        load();
        return root;
    }

    private void load() {
        lines.clear();
        RongIM im = RongIM.getInstance();
        for (String[] message : im.getMessages(targetId)) {
            lines.add((message[0].equals(im.getCurrentUserId()) ? "我" : message[0]) + "：" + message[1]);
        }
        adapter.notifyDataSetChanged();
    }
}
