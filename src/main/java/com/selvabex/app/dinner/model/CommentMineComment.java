/*
 * One comment with its author as a MemberDto; the token's anonymous subclass keeps
 * Ret<CommentMineComment> for Gson parsing.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

public class CommentMineComment {

    public static final TypeToken<Ret<CommentMineComment>> RET_TypeToken = new TypeToken<Ret<CommentMineComment>>() {
    };

    public int comment_id;
    public long date;
    public MemberDto member;
    public String message;
    public int topic_id;
}
