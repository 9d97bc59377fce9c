/*
 * Base fragment that requires a title string. It offers handleFinish(), which returns false unless
 * a subclass overrides it.
 */
package com.selvabex.app.dinner.fragment;

import android.support.v4.app.Fragment;

public  abstract class BaseFragment extends Fragment {
    public abstract String getTitle();

    public boolean handleFinish(){
        return false;
    }

}
