/*
 * Shows a RongIM conversation screen with a centered custom action bar. The bar title is read from
 * the title query parameter of the launching intent's data URI, and an up button finishes the
 * activity.
 */
package com.selvabex.app.dinner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class RongConversationActivity extends AppCompatActivity {
    private String targetId;
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong_conversation);
        Intent intent = getIntent();
        // Needs an intent that carries a data URI. A missing title parameter gives null, which
        // setText shows as empty text.
        final String title = intent.getData().getQueryParameter("title");
          ActionBar bar = super.getSupportActionBar();
        assert bar != null;
        LayoutInflater inflater = getLayoutInflater();
        View actionView = inflater.inflate(R.layout.actionbar_layout, null);

        ActionBar.LayoutParams lp;

        bar.setCustomView(actionView);
        bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        // Keeps the vertical gravity bits and replaces the horizontal ones with CENTER_HORIZONTAL,
        // so the title view sits centered in the bar.
        lp.gravity = (lp.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
        bar.setCustomView(actionView, lp);
        // 获取标题
        TextView textView = (TextView) bar.getCustomView().findViewById(R.id.title);
        textView.setText(title);  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            // The up arrow enabled above is delivered as android.R.id.home; it simply finishes
            // this activity rather than navigating to a parent screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
