/*
 * Lists informational entries. Each of the first six rows opens a dialog when tapped, and a
 * seventh row shows version text. onCreate loads the labels, and onActivityCreated attaches an
 * adapter built on Options.context. Every dialog is built on that same context, and most take
 * their title from the labels by fixed index, so the array order must match the switch in getView.
 * Three dialogs load a web page into a WebView with JavaScript enabled, and two show string
 * resources. One shows the first-run layout, and the info dialog's button opens a donation page in
 * the browser instead of closing.
 */
package com.lanbetec.ssb.options4;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.lanbetec.ssb.R;

public class OptionsInformation extends SherlockListFragment {

	/**
	 * Row labels. Indexes 0, 1, 3, 4 and 5 are reused as dialog titles. Because getCount returns
	 * this array's length, the version row at position 6 appears only if the array holds at least
	 * seven entries.
	 */
	private String [] listValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Filled here, before onActivityCreated sets the adapter, so getCount never sees a null
		// array.
		listValues = getResources().getStringArray(R.array.optionsInformation);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter inflates rows with the context exposed by Options, not with getActivity().
		setListAdapter(new OptionsListAdapter(Options.context));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.options_fragment, container, false);
	}

	/**
	 * Uses the welcome_dialog layout with the help string. Its title is listValues[1], the label
	 * of the row that opens it.
	 */
	private void openHelp() {		
		final Dialog dialog = new Dialog(Options.context);
		dialog.setContentView(R.layout.welcome_dialog);
		dialog.setTitle(listValues[1]);
		// Cancelable, so the back key closes the dialog as well as the proceed button.
		dialog.setCancelable(true);

		TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
		text.setText(getResources().getText(R.string.help));

		Button button = (Button) dialog.findViewById(R.id.proceed);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Loads the guide page into the dialog's WebView. Its title is listValues[0], matching row 0.
	 */
	private void openGuide() {		
		final Dialog dialog = new Dialog(Options.context);
		dialog.setContentView(R.layout.license_dialog);
		dialog.setTitle(listValues[0]);
		dialog.setCancelable(true);

		WebView webView = (WebView) dialog.findViewById(R.id.webView1);
		// JavaScript is enabled before loadUrl, so scripts on the loaded page can run inside the
		// dialog.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://ssb.example/guide/");

		Button button = (Button) dialog.findViewById(R.id.proceed);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The same WebView dialog as openGuide, titled by listValues[5] to match row 5.
	 */
	private void openChangelog() {		
		final Dialog dialog = new Dialog(Options.context);
		dialog.setContentView(R.layout.license_dialog);
		dialog.setTitle(listValues[5]);
		dialog.setCancelable(true);

		WebView webView = (WebView) dialog.findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://ssb.example/changelog.html");

		Button button = (Button) dialog.findViewById(R.id.proceed);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The same WebView dialog as openGuide, titled by listValues[4] to match row 4.
	 */
	private void openLicense() {		
		final Dialog dialog = new Dialog(Options.context);
		dialog.setContentView(R.layout.license_dialog);
		dialog.setTitle(listValues[4]);
		dialog.setCancelable(true);

		WebView webView = (WebView) dialog.findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://ssb.example/license.html");

		Button button = (Button) dialog.findViewById(R.id.proceed);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void openInfo() {		
		final Dialog dialog = new Dialog(Options.context);
		dialog.setContentView(R.layout.welcome_dialog);
		dialog.setTitle(listValues[3]);
		dialog.setCancelable(true);

		TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
		text.setText(getResources().getText(R.string.hello));
		// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
		// hello text into tappable links.
		Linkify.addLinks(text, Linkify.ALL);

		Button button = (Button) dialog.findViewById(R.id.proceed);
		// The button's text is cleared and an image is drawn as its background. Tapping it sends
		// an ACTION_VIEW intent to the browser rather than dismissing, so the dialog stays open
		// underneath until it is cancelled.
		button.setText("");
		button.setBackgroundResource(R.drawable.paypal);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_BUSINESS_ID&lc=ES&item_name=Sample%20Developer&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted"));
				startActivity(i);
			}
		});

		dialog.show();
	}

	/**
	 * The title comes from a string resource rather than listValues, and the dialog uses the
	 * first_run layout.
	 */
	private void openWelcome() {		
		final Dialog dialog = new Dialog(Options.context);
		dialog.setContentView(R.layout.first_run);
		dialog.setTitle(getResources().getText(R.string.welcome));
		dialog.setCancelable(true);

		Button button = (Button) dialog.findViewById(R.id.proceed);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private class OptionsListAdapter extends BaseAdapter{

		private Context mContext;

		public OptionsListAdapter(Context context) {

			mContext = context;


		}			

		public int getCount() {
			return listValues.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new view on every call. Each clickable row gets its own click listener, so
		 * taps are handled by that listener rather than by the list.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {			

			View v;

			switch (position) {
			case 0:
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				((TextView) v).setText(listValues[position]);
				v.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {						
						openGuide();						
					}
				});
				break;
			case 1:
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				((TextView) v).setText(listValues[position]);
				v.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {						
						openHelp();						
					}
				});
				break;
			case 2:
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				((TextView) v).setText(listValues[position]);
				v.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {						
						openWelcome();						
					}
				});
				break;
			case 3:
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				((TextView) v).setText(listValues[position]);
				v.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {						
						openInfo();						
					}
				});
				break;
			case 4:
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				((TextView) v).setText(listValues[position]);
				v.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {						
						openLicense();						
					}
				});
				break;
			case 5:
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				((TextView) v).setText(listValues[position]);
				v.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {						
						openChangelog();						
					}
				});
				break;
			// The version row shows two string resources and has no listener. setClickable(false)
			// and setFocusable(false) keep it from reacting to taps or focus.
			case 6:
				v = LayoutInflater.from(mContext).inflate(R.layout.twoline_list_item, parent, false);
				((TextView) v.findViewById(R.id.textView1)).setText(getString(R.string.version_text));
				((TextView) v.findViewById(R.id.textView2)).setText(getString(R.string.options_version));
				v.setClickable(false);
				v.setFocusable(false);
				break;
			// Any position beyond 6 is shown as a plain label that does nothing when tapped.
			default:
				v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
			((TextView) v).setText(listValues[position]);
			}

			return v;
		}
	}
}
