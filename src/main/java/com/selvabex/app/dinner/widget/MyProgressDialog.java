/*
 * A progress dialog with the app's progressDialog style that inflates the progress_dialog layout
 * in onCreate and lets callers change its text, progress bar visibility and window attributes.
 * setFill must be called before the dialog is first created, and setText and
 * setProgressBarVisibility only afterwards, because the views are looked up in onCreate.
 */
package com.selvabex.app.dinner.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvabex.app.dinner.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyProgressDialog extends Dialog{
	
	private TextView textView;
	private ProgressBar progressBar;
	private boolean isFill;

	public MyProgressDialog(Context context) {
		super(context, R.style.progressDialog);
	}
	
	public void setFill(boolean isFill) {
		this.isFill = isFill;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_dialog);
		textView = (TextView) findViewById(R.id.textView_dialog);
		// The full-width request is applied once and then cleared, so a later recreation keeps the
		// window's own width unless setFill is called again.
		if (isFill) {
			getWindow().getAttributes().width = LayoutParams.FILL_PARENT;
			isFill = false;
		}
	}
	
	/**
	 * @param gravity 设置对齐方式Gravity.CENTER等
	 */
	public void setGravity(int gravity){
		getWindow().getAttributes().gravity = gravity;
	}
	
	/**
	 * 设置Dialog宽度
	 */
	public void setWidth(int width){
		getWindow().getAttributes().width = width;
	}
	
	/**
	 * 设置透明度
	 */
	public void setAlpha(float alpha){
		getWindow().getAttributes().alpha = alpha;
	}
	/**
	 * 设置进度条旁的字
	 */
	public void setText(String text){
		textView.setText(text);
	}
	
	/**
	 * Dismisses the given dialog, which need not be this one, after time milliseconds; the task
	 * runs on the Timer's own thread and then cancels the timer so that thread ends.
	 */
	public void setTimeDismiss(final Dialog dialog,long time){
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				dialog.dismiss();
				timer.cancel();
			}
		}, time);
	}
	
	public void setProgressBarVisibility(int flag ) {
		progressBar.setVisibility(flag);
	}

}
