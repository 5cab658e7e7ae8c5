/*
 * Keeps a list of terms, each shown as a row with its text and a checkbox, and tracks which terms
 * are ticked. setItemList marks each incoming term as selected and appends it. getView binds a new
 * or recycled row to a term, and the adapter listens to every row's checkbox, writing the new
 * state back into the term held in that checkbox's tag. getSelectedItems filters the stored terms
 * by that flag, so it reflects any terms the user has unticked.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.CeaFormTermPO;

public class TermsAndCheckBoxAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{
	private Context context;
	private ArrayList<CeaFormTermPO> itemsArrayList = new ArrayList<CeaFormTermPO>();

	public TermsAndCheckBoxAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Appends rather than replaces, so calling it twice keeps the earlier terms; every added term
	 * starts ticked.
	 */
	public void setItemList(ArrayList<CeaFormTermPO> itemsArrayList){
		for(CeaFormTermPO termpo:itemsArrayList){
		  termpo.setSelected(true);
          this.itemsArrayList.add(termpo);
		}
	}
	public ArrayList<CeaFormTermPO> getItemsList(){
		
	    return itemsArrayList;
	}
	/**
	 * Builds a new list on each call, in display order, holding only the terms whose selected flag
	 * is true.
	 */
	public ArrayList<CeaFormTermPO> getSelectedItems(){
		ArrayList<CeaFormTermPO> selectedTermPoList=new ArrayList<CeaFormTermPO>();
		for(CeaFormTermPO termPo:itemsArrayList){
			if(termPo.isSelected()){
				selectedTermPoList.add(termPo);
			}
		}
	    return selectedTermPoList;
	}

	public int getCount() {
		return itemsArrayList.size();
	}

	public Object getItem(int position) {
		return itemsArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// 判断当前的Item是否为新生成出来的View，如果是就初始化，否则就直接拿取。
		if (convertView == null) {
			viewholder = new ViewHolder();

			// 加载提示列表中的单个item
			convertView = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.label_and_icon_layout, null);
			viewholder.labeltextView = (TextView) convertView
					.findViewById(R.id.TextViewNewTerm);
			viewholder.checkBox = (CheckBox) convertView.findViewById(R.id.CheckBoxTermSelect);
			// Registered once per inflated row; a recycled row keeps this listener and only gets a
			// new tag below.
			viewholder.checkBox.setOnCheckedChangeListener(this);
			convertView.setTag(viewholder);
		}

		// 取得单个的itemView
		viewholder = (ViewHolder) convertView.getTag();

		CeaFormTermPO termPO = itemsArrayList.get(position);
		viewholder.labeltextView.setText(termPO.getTerm());
		viewholder.checkBox.setVisibility(View.VISIBLE);
		// The tag must be set before setChecked, because setChecked can fire onCheckedChanged,
		// which reads the tag; setting the tag afterwards would write this term's state into the
		// term the recycled row showed before.
		viewholder.checkBox.setTag(termPO);
		viewholder.checkBox.setChecked(termPO.isSelected());
		return convertView;

	}

	// 局部的view
	private static class ViewHolder {
		private TextView labeltextView;
		private CheckBox checkBox;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		
		CeaFormTermPO termPo=(CeaFormTermPO)buttonView.getTag();
		termPo.setSelected(isChecked);
	}



}
