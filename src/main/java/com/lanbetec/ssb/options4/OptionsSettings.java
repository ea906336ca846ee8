/*
 * Shows the settings menu as a list built from R.array.optionsSettings, where each row opens one
 * settings screen. Rows 0, 1, 3 and 4 always open OptionsGeneral, OptionsVisibility,
 * OptionsAdvanced and Buy2. Row 2 opens OptionsThemes only when isPremiumUser() equals
 * Settings.Secure.ANDROID_ID. The labels are loaded in onCreate before onActivityCreated builds
 * the adapter from Options.context, which must already be set.
 */
package com.lanbetec.ssb.options4;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetec.ssb.R;

public class OptionsSettings extends ListFragment {

	/**
	 * Read by getCount and getView, so the adapter is valid only after onCreate has filled it.
	 */
	private String listValues[];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		listValues = this.getResources().getStringArray(R.array.optionsSettings);
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Inflation and most Intents use Options.context rather than this fragment's activity.
		setListAdapter(new OptionsListAdapter(Options.context));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.options_fragment, container, false);
    }
	
	
	private class OptionsListAdapter extends BaseAdapter{
		private Context mContext;
		
		public OptionsListAdapter(Context context) {
			mContext = context;
		}
		
		public int getCount() { return listValues.length; }

		public Object getItem(int position) { return position; }

		public long getItemId(int position) { return position; }

		/**
		 * convertView is ignored and every row is inflated anew, with the layout and action chosen
		 * by position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			switch(position){
			case 0:
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				((TextView)v).setText(listValues[position]);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity( new Intent(Options.context, OptionsGeneral.class) );
					}
				});
				break;
				
			case 1:
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				((TextView)v).setText(listValues[position]);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity( new Intent(Options.context, OptionsVisibility.class) );
						
					}
				});
				break;
				
			case 2:
				if ( Options.preferencias.isPremiumUser().equals(Settings.Secure.ANDROID_ID) ) {
					v = LayoutInflater.from(mContext).inflate( android.R.layout.simple_list_item_1, parent, false);
					((TextView)v).setText(listValues[position]);
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity( new Intent(Options.context, OptionsThemes.class) );
							
						}
					});
					
				}else{
					// Themes are premium only: show the entry greyed out with a hint.
					v = LayoutInflater.from(mContext).inflate(R.layout.twoline_list_item, parent, false);

					TextView tvp = (TextView)v.findViewById(R.id.textView1);
					tvp.setText(listValues[position]);
					tvp.setTextColor(Color.GRAY);
					
					((TextView)v.findViewById(R.id.textView2)).setText( getString(R.string.theme_premium) );
				}
				
				break;
			case 3:
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				((TextView)v).setText(listValues[position]);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity( new Intent(Options.context, OptionsAdvanced.class) );
						
					}
				});
				
				break;
			case 4:
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				((TextView)v).setText(listValues[position]);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the other rows, Buy2 is started from the hosting activity rather
						// than Options.context.
						startActivity( new Intent(OptionsSettings.this.getActivity(), Buy2.class) );
					}
				});
				
				break;
			default:
				// Labels past index 4 are shown without any action.
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				((TextView)v).setText(listValues[position]);
				break;
			}
			
			return v;
		}
	}
	
}
