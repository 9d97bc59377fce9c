/*
 * Keeps a row of RadioButton page indicators in step with a ViewPager. On each page selection it
 * records the raw position in the MainFragment's index field and checks the button at that
 * position modulo the button count. The constructor builds the button list once, so every button
 * must already exist in the view and the RadioGroup by then.
 */
package com.selvabex.app.dinner.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.fragment.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class OnPageChangeOfAdColumn implements ViewPager.OnPageChangeListener{

    private IndexAdapter listViewAdapter;
    private View view;
    private int numberOfRadiobutton;
    private List<RadioButton> radioButtonList;
    private MainFragment fragment;
    public OnPageChangeOfAdColumn(MainFragment fragment, IndexAdapter listViewAdapter,View view,int numberOfRadiobutton,RadioGroup radioGroup){
        this.listViewAdapter = listViewAdapter;
        this.view=view;
        this.numberOfRadiobutton = numberOfRadiobutton;
        this.fragment = fragment;
        // This runs after the fields are assigned because it reads view and numberOfRadiobutton.
        addItemToRadioButtonList(radioGroup);
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        if (fragment != null){
            fragment.index = position;
        }

        try {
            // With 3 buttons, page 7 gives index 1, the button with id 10000. A zero count throws
            // ArithmeticException, which the catch prints just as it does a failed lookup.
            int index = (position) % numberOfRadiobutton;


            radioButtonList.get(index).setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void addItemToRadioButtonList(RadioGroup radioGroup){
        radioButtonList=new ArrayList<RadioButton>();
        RadioButton radioButton = (RadioButton) view.findViewById(R.id.home_page_radio);
        radioButtonList.add(radioButton);
        // The first button comes from home_page_radio and the other numberOfRadiobutton - 1 from
        // ids counting up from 10000, so 3 buttons use home_page_radio, 10000 and 10001.
        for(int i = 0;i<(numberOfRadiobutton-1);i++){
            RadioButton radioButton2= (RadioButton) radioGroup.findViewById(10000+i);
            radioButtonList.add(radioButton2);
        }
    }
}
