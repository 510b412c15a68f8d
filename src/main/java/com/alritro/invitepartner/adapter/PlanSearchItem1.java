/*
 * A one-line list row that shows a search result's curNY text in its goToLocation label; update
 * can be called again to rebind the same view.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllMapSearch;
import com.alritro.invitepartner.utils.LocalRelativeLayout;

public class PlanSearchItem1 extends LocalRelativeLayout {
	
    private TextView     goToLocation;
    
	public PlanSearchItem1(Context context) 
	{
		super(context);
		View convertView = View.inflate(context, R.layout.plansearchitem1, null);
		goToLocation = (TextView) convertView.findViewById(R.id.goToLocation);
		addView(convertView);
	}

	public void adapterListView() {}

	public void update(AllMapSearch oItem) 
	{
		// curNY is passed to setText as is, with no empty check.
		goToLocation.setText(oItem.curNY);
	}
	

}
