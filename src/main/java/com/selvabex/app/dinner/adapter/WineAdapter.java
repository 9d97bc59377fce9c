/*
 * Binds a list of editable names, each with a photo slot, to list rows, keeping listName and
 * selectedPhotos in step by row position. getView inflates or reuses a row, writes its position
 * into both child views' tags, then fills in the photo and the text. The listeners are created
 * once per inflated row and read the current position from those tags, so recycled rows write to
 * the right index. Touches record the last touched row and view so the name field can get focus
 * back after rebinding. Tapping the photo opens an image picker and passes a permission request to
 * the owning fragment.
 */
package com.selvabex.app.dinner.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.config.ImageSelectConfig;
import com.selvabex.app.dinner.fragment.ReleaseWineFragment;

import java.util.ArrayList;
import java.util.List;

public class WineAdapter extends BaseAdapter{

	/**
	 * Backing names; text typed into a row's field is written back into this list at that row's
	 * index, and getCount follows its size only.
	 */
	private List<String> listName;
	/**
	 * Photo paths parallel to listName; it must hold at least getCount() entries, and a null entry
	 * means the row has no photo.
	 */
	private ArrayList<String> selectedPhotos;
	private ReleaseWineFragment fragment;
	/**
	 * Last view touched, compared by identity in getView; the photo view also records itself here,
	 * so touching it never gives focus back to a name field.
	 */
	private View mView;
	/**
	 * Row of the last touch; -1 until the first touch, which matches no row tag.
	 */
	private int index = -1;
	/**
	 * Row of the last photo tap, static so it is shared by every adapter instance and overwritten
	 * by the next tap.
	 */
	public static int POSITION = -1;
	public String mPhotoSaveName;// 拍照保存图片名字
	public String mPhotoSavePath;// 拍照保存图片路径
	/**
	 * Picker for the last photo tap, replaced on each tap and shared at class level.
	 */
	public static ImageSelectConfig imageConfig = null;

	
	public WineAdapter(ReleaseWineFragment fragment,List<String> listName,ArrayList<String> selectedPhotos) {
		this.fragment = fragment;
		this.listName = listName;
		this.selectedPhotos = selectedPhotos;
	}

	@Override
	public int getCount() {
		return listName.size();
	}

	@Override
	public Object getItem(int position) {
		return listName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyViewHolder myViewHolder = null;
		if (convertView == null) {
			// 通过LayoutInflater将xml文件解析成内容为view
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.listitem_wine, parent, false);
			myViewHolder = new MyViewHolder();
			myViewHolder.et_name =  (EditText) convertView.findViewById(R.id.et_name);
			myViewHolder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			setViewTag(myViewHolder, position);
			
			// These listeners are built once per inflated view and kept across recycling, so they
			// must read the row from the view's tag rather than from the position passed in here.
			myViewHolder.et_name.setOnTouchListener(new CustOnTouchListener(position));
			myViewHolder.et_name.addTextChangedListener(new CustTextWatcher(myViewHolder,listName));
			myViewHolder.iv_add.setOnClickListener(this.new OnAddPhotoListener(position, myViewHolder));
			myViewHolder.iv_add.setOnTouchListener(new CustOnTouchListener(position));
			
			convertView.setTag(myViewHolder);

		} else {

			myViewHolder = (MyViewHolder) convertView.getTag();
			// The tag must be updated before setText below, because setText fires the watcher,
			// which reads this tag to choose the list index it writes.
			setViewTag(myViewHolder, position);

		}
		
		
		// A recycled row still shows its old image, so the null case clears it explicitly.
		if(selectedPhotos.get(position) != null){
			myViewHolder.iv_add.setImageBitmap(ImageSelectConfig.getLoacalBitmap(selectedPhotos.get(position)));
		} else {
			myViewHolder.iv_add.setImageDrawable(null);
		}

		String friendWineName = listName.get(position);
		// Null and empty names both show as blank, and the text is always set, so a recycled row
		// never keeps the previous row's name.
		if (friendWineName != null && !"".equals(friendWineName)){
			myViewHolder.et_name.setText(friendWineName);
		} else {
			myViewHolder.et_name.setText("");
		}
		// Focus is cleared on every bind and given back only to the field whose tag equals the
		// touched row and which is the very view touched; e.g. after touching row 3's field, focus
		// returns only when row 3 is bound into that same view.
		myViewHolder.et_name.clearFocus();
		//----------重点 标记读取，获取焦点 
		if (index == (int) myViewHolder.et_name.getTag() && myViewHolder.et_name == mView) {
			myViewHolder.et_name.requestFocus();
		}
		return convertView;
	}

	private class MyViewHolder {

		EditText et_name;
		ImageView iv_add;
	}

	/**
	 * Both views carry the row as an Integer, which every listener casts back.
	 */
	private void setViewTag(MyViewHolder myViewHolder, int position) {
		
		myViewHolder.et_name.setTag(position);
		myViewHolder.iv_add.setTag(position);
		
	}
	
	//--------EditText 输入监听
	class CustTextWatcher implements TextWatcher {
		private MyViewHolder holder;
		private List<String> data;

		public CustTextWatcher(MyViewHolder holder, List<String> data) {
			this.holder = holder;
			this.data = data;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only non-empty text is stored, so clearing a field leaves that row's last non-empty
			// name in data.
			if (s != null && !"".equals(s.toString())) {
				int position = (Integer) holder.et_name.getTag();// 得到TextView改变的位置
				// data is the adapter's listName, shared by the watchers of all inflated views.
				data.set(position, s.toString());
			}
		}
	}

	//------------EditText 触碰捕捉监听  
	class CustOnTouchListener implements View.OnTouchListener {
		private int mPosition;

		public CustOnTouchListener(int position) {
			mPosition = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only ACTION_UP records the row, read from the tag that each bind sets. Returning false
			// lets the view still handle the touch itself, for focus and clicks.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				index = (Integer) v.getTag();
				mView = v;
			}
			return false;
		}
	}
	
	private class OnAddPhotoListener implements View.OnClickListener {
		private int mPosition;
		private MyViewHolder mHolder;

		public OnAddPhotoListener(int position, MyViewHolder holder) {
			this.mPosition = position;
			this.mHolder = holder;
		}
		
		
		@Override
		public void onClick(View v) {
			// For example, tapping the photo in row 2 sets POSITION to 2 and builds a new picker
			// bound to the tapped ImageView, replacing any earlier static config.
			POSITION = (Integer) v.getTag();
			imageConfig = new ImageSelectConfig(fragment,(ImageView)v);
			imageConfig.setPhotoSave();
			imageConfig.showPopupWindow();
			imageConfig.setmOnClickPermission(new ImageSelectConfig.OnClickPermission() {

				@Override
				public void onClick(String PhotoSavePath, String PhotoSaveName) {
			
					// The picker's path and name are kept on the adapter's public fields before
					// the fragment is asked for permissions.
					mPhotoSavePath = PhotoSavePath;
					mPhotoSaveName = PhotoSaveName;
					fragment.requestCodeQrcodePermissions();
				}
			});
			
		}
	}
	
	

}
