/*
 * Builds a row of four text cells that share one click listener. One update overload fills all
 * four cells from a SearchData item. The other shows a single string in the first cell.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllHotLocation;
import com.alritro.invitepartner.utils.LocalRelativeLayout;

public class PlanSearchClickItem extends LocalRelativeLayout {
	private TextView textv, textv1, textv2, textv3;

	public PlanSearchClickItem(Context context, View.OnClickListener lis) {
		super(context);

		View view = View.inflate(context, R.layout.hotclickitem4listview, null);
		textv = (TextView) view.findViewById(R.id.textv);
		textv1 = (TextView) view.findViewById(R.id.textv1);
		textv2 = (TextView) view.findViewById(R.id.textv2);
		textv3 = (TextView) view.findViewById(R.id.textv3);
		textv.setOnClickListener(lis);
		textv1.setOnClickListener(lis);
		textv2.setOnClickListener(lis);
		textv3.setOnClickListener(lis);
		addView(view);
	}

	/**
	 * Fills only the first cell and sets no tag. The other cells are hidden, so the first takes the
	 * whole row.
	 */
	public void update(String value) {

		textv.setText(value);
		textv1.setVisibility(View.GONE);
		textv2.setVisibility(View.GONE);
		textv3.setVisibility(View.GONE);

	}

	/**
	 * Each cell's tag equals its text, so the listener can read the clicked value from the tag.
	 * Visibility is left unchanged, so cells hidden by update(String) stay hidden.
	 */
	public void update(AllHotLocation.SearchData item) {

		textv.setText(item.s1);
		textv1.setText(item.s2);
		textv2.setText(item.s3);
		textv3.setText(item.s4);
		textv.setTag(item.s1);
		textv1.setTag(item.s2);
		textv2.setTag(item.s3);
		textv3.setTag(item.s4);
	}

}
