/*
 * Groups two CommentMineComment values and one MemberShowDinners; RET_TypeToken keeps the full
 * RetList<CommentMine> type for Gson despite erasure.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.RetList;

public class CommentMine {

    public static final TypeToken<RetList<CommentMine>> RET_TypeToken = new TypeToken<RetList<CommentMine>>() {
    };

    public CommentMineComment comment;
    public CommentMineComment comment_ref;
    public MemberShowDinners dinner;
}
