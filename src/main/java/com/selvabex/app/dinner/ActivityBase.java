/*
 * Base activity that, once creation has finished, replaces the action bar with a centered custom
 * title view and an up arrow, and makes that arrow finish the activity. Subclasses turn the custom
 * bar off by overriding getDisplayHomeAsUpEnabled to return false.
 */
package com.selvabex.app.dinner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class ActivityBase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so a subclass's content view and title are already in place and
        // getTitle returns the title to show.
        setDisplayHomeAsUpEnabled(getDisplayHomeAsUpEnabled());
    }

    protected boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply closes this activity instead of navigating to a parent screen.
                finish();
                rv = true;
                break;
            default:
                rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    protected void setDisplayHomeAsUpEnabled(boolean enable) {
        ActionBar ab = super.getSupportActionBar();
        if (ab != null) {
            if (enable) {
                // Inflated without a parent; the layout params built below give it its size inside
                // the bar.
                View v = getLayoutInflater().inflate(R.layout.actionbar_layout, null);
                ab.setCustomView(v);
                ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
                ab.setDisplayShowCustomEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                // Clears every horizontal gravity bit while keeping any vertical ones, then adds
                // center-horizontal, so the custom view sits in the middle of the bar whatever
                // horizontal gravity it had.
                layoutParams.gravity = layoutParams.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.CENTER_HORIZONTAL;
                ab.setCustomView(v, layoutParams);
                // Expects actionbar_layout to contain a TextView with id title, which receives the
                // activity title.
                TextView title = ((TextView) ab.getCustomView().findViewById(R.id.title));
                title.setText(getTitle());
            } else {
                // Disabling only turns off the up arrow and home button; with no support action
                // bar neither branch runs.
                ab.setDisplayHomeAsUpEnabled(false);
                ab.setHomeButtonEnabled(false);
            }
        }
    }
}
