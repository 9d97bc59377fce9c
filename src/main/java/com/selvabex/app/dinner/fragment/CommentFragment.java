/*
 * Lists the user's comments from the server and lets the user reply to one, open its dinner, or
 * open the dinner owner's profile. Creating the view sets up a vertical list with a thick divider
 * and then calls sendRequest. sendRequest shows a busy indicator and loads the comments. On a
 * successful result with data, it builds a CommentAdapter over that result and wires three click
 * listeners to it. The reply listener opens a dialog whose confirm button passes the typed text
 * and the row position to sendComment, which posts the reply under the same dinner and comment.
 */
package com.selvabex.app.dinner.fragment;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.CommentAdapter;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.api.RetList;
import com.selvabex.app.dinner.model.CommentMine;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class CommentFragment extends Fragment {

    /**
     * Created in onCreateView and given its adapter in sendRequest's callback, so sendRequest must
     * run after the view exists.
     */
    private RecyclerView mRecycleView;

    /**
     * Both are rebuilt on every reply tap; the confirm handler reads editText when pressed, so it
     * always holds the field of the dialog opened last.
     */
    private EditText editText;
    private AlertDialog.Builder dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the host activity's title when the fragment is created, before any view exists.
        getActivity().setTitle("所有评论");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        mRecycleView = (RecyclerView) view.findViewById(R.id.recyclerView_comment);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        Paint paint = new Paint();

        // The stroke width, 15 pixels, sets the thickness of the divider drawn between rows.
        paint.setStrokeWidth(15);
        paint.setColor(getResources().getColor(R.color.colorDivider));
        mRecycleView.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(getContext())
                .paint(paint)
                .build());
        // The request starts on each view creation, so a rebuilt view loads the list again.
        sendRequest();
        return view;
    }


    public void sendRequest() {
        UiHelper.indicator(getContext(), true);
        Net.comment_Mine(getContext(), new FutureCallback<RetList<CommentMine>>() {
            @Override
            public void onCompleted(Exception e, final RetList<CommentMine> result) {
                // Turned off first in the callback whatever the outcome, so a failed request does
                // not leave the indicator showing.
                UiHelper.indicator(getContext(), false);
                // A failed request, a failed status or a missing list shows nothing, and the list
                // stays without an adapter.
                if (result != null && result.isSuccess() && result.d != null) {
                    // The adapter gets the whole result; the listeners below index result.d by the
                    // same position the adapter passes back.
                    final CommentAdapter adapter = new CommentAdapter(CommentFragment.this, result);
                    mRecycleView.setAdapter(adapter);
                    adapter.setOnReplyClickListener(new CommentAdapter.OnReplyClickListener() {
                        @Override
                        public void onReplyClick(View v, final int position) {
                            dialog = new AlertDialog.Builder(getContext());
                            editText = new EditText(getActivity());
                            dialog.setView(editText);
                            // The title names the member who wrote the comment on the tapped row.
                            dialog.setTitle("回复：" + result.d.get(position).comment.member.real_name);
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String comment = editText.getText().toString();
                                    // position was captured when the row was tapped, so the reply
                                    // targets that row's comment.
                                    sendComment(result, comment, position);
                                }
                            });
                            dialog.setNegativeButton("取消", null);
                            dialog.show();
                        }
                    });
                    adapter.setOnDetailClickListener(new CommentAdapter.OnDetailClickListener() {
                        @Override
                        public void OnDetailClick(View v, int position) {
                            Bundle bundle=new Bundle();
                            // The detail screen receives the row's dinner id under the key
                            // dinner_id.
                            bundle.putInt("dinner_id",result.d.get(position).dinner.dinner_id);
                            UiHelper.startGenericActivity(getContext(), WineDetailFragment.class,bundle);

                        }
                    });
                    adapter.setOnFaceClickListener(new CommentAdapter.OnFaceClickListener() {
                        @Override
                        public void OnFaceClick(View v, int position) {
                            Bundle bundle=new Bundle();
                            // Opens the profile of the dinner's owner, not of the comment author
                            // named in the reply dialog.
                            bundle.putInt("member_id",result.d.get(position).dinner.owner.member_id);
                            UiHelper.startGenericActivity(getContext(),MyPersonalFragment.class,bundle);
                        }
                    });
                }
            }
        });
    }

    private void sendComment(final RetList<CommentMine> result, String comment, final int position) {
        UiHelper.indicator(getContext(), true);
        // Sends the row's dinner id and comment id along with the text, so the reply is tied to
        // that comment; the answer only turns the indicator off, and the list is not reloaded.
        Net.comment_Add(getContext(), result.d.get(position).dinner.dinner_id, comment, result.d.get(position).comment.comment_id, new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getContext(), false);
            }
        });
    }
}
