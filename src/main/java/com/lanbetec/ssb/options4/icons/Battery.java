/*
 * Builds the battery settings screen. The activity loads the row labels and font names into static
 * fields, and a list fragment turns each label into a row whose checkbox, spinner or colour dialog
 * writes straight into the shared Options.preferencias object. Font names come first from a string
 * array and then from files in a folder on external storage, which is scanned again after each
 * resume before the spinner is rebound. The static context, listValues, fontlist and fontSpinner
 * are shared by the activity, the row adapter and the spinner adapter, so onCreate must fill them
 * before the fragment builds its rows.
 */
package com.lanbetec.ssb.options4.icons;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.Options;
import com.lanbetec.util.component.HtmlPicker;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class Battery extends SherlockFragmentActivity{
    /**
     * Set to the running activity in onCreate. The static adapters and dialogs below have no
     * activity of their own and use this for inflating views and building dialogs.
     */
    static Context context;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
            super.onCreate( savedInstanceState );
            // Must be set before anything reads context, including the fragment's adapter, whose
            // mContext field copies it when the adapter is created.
            context = this;
           
            setContentView( R.layout.options_list_battery );
            setTitle("Battery");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            
            // listValues gives the fragment its row count and labels; the position switch in
            // getView assumes this array's order, with row 3 as the font spinner, for example.
            listValues = context.getResources().getStringArray( R.array.optionsBattery );
            
            // onDestroy sets fontlist to null, so a new activity creates it again here. The
            // array's fonts are appended in order, so they hold the lowest indices when the list
            // starts empty, and the folder's files follow them.
            if(fontlist == null) fontlist = new ArrayList<String>();
            String[] miniList = context.getResources().getStringArray(R.array.texFonts);
            for(String element : miniList){
                    fontlist.add(element);
            }
            // The folder's fonts too, so a saved folder font is in the list when its row is built.
            dirlist(getWorkingDir());
            
            // Loads the preferences into Options if nothing has loaded them yet, since the premium
            // check below and every row of the fragment read Options.preferencias.
            if( Options.preferencias == null ) Options.prefs2APP( context );
            
            // The banner is added only when isPremiumUser() returns something other than
            // "android_id"; BatteryList tests the same condition to zero its margins when no
            // banner is shown.
            if( !Options.preferencias.isPremiumUser().equals( "android_id" ) ){
                    // Create the adView
                    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
                    
                    // The banner view is placed inside the layout's adsop container and its
                    // request is started straight away.
                    LinearLayout layout = (LinearLayout) findViewById(R.id.adsop);
                    layout.addView(adView);
                    adView.loadAd(new AdRequest());		
            }
    }

    @Override
    protected void onPause() {
            super.onPause();

            // Sets the animation used when this screen is left.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
                            // Every menu item, including the up arrow enabled in onCreate, is
                            // handled as a Back press and reported as consumed.
                            this.onBackPressed();

            return true;
    }

    @Override
    protected void onResume() {
            super.onResume();

            // Sets the animation used when this screen comes back into view.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            
            // Agrega cargador de fonts
            new LoadExternalFonts().execute();
    }

    /**
     * Shows one row per entry of listValues. Each row reads its current value from
     * Options.preferencias when built and writes changes back at once; there is no separate save
     * step.
     */
    public static class BatteryList extends SherlockListFragment  {
            @Override
            public void onActivityCreated( Bundle savedInstanceState ) {
                    super.onActivityCreated( savedInstanceState );
                    // The adapter reads listValues and context, so the activity's onCreate must
                    // already have run.
                    setListAdapter( new OptionsListAdapter() );
                    
                    // When onCreate added no banner, the list's margins are set to zero.
                    if(Options.preferencias.isPremiumUser().equals( "android_id" )) {
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
                            mlp.setMargins( 0, 0, 0, 0 );
                            getView().setLayoutParams( mlp );
                    }
            }	
            
            /**
             * Inflates a new row on every getView call and does not reuse convertView. Positions 0
             * to 7 each get their own layout and behaviour; any further position shows its label
             * only.
             */
            class OptionsListAdapter extends BaseAdapter {
                    private Context mContext = context;

                    public OptionsListAdapter() {}
                    @Override
                    public int getCount() { return listValues.length; }
                    @Override
                    public Object getItem( int position ) { return position; }
                    @Override
                    public long getItemId( int position ) { return position; }
                    
                    /**
                     * Opens a ColorPickerDialog seeded with the saved battery text colour and with
                     * the alpha slider shown. OK stores the picked colour and closes; Cancel
                     * closes without storing anything.
                     */
                    final void openColorPicker() {
                            final ColorPickerDialog d = new ColorPickerDialog( context, Options.preferencias.getBatteryTextColor() );
                            d.setAlphaSliderVisible( true );
                            
                            d.setButton( "OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                            Options.preferencias.setBatteryTextColor(d.getColor());	
                                            d.dismiss();
                                    }
                            });
                            d.setButton2( "Cancel", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                            d.dismiss();
                                    }
                            });
                            d.show();
                    }
                    
                    /**
                     * Same flow as openColorPicker, but seeded from and saving to the MIUI battery
                     * colour.
                     */
                    final void openMiuiPicker() {
                            final ColorPickerDialog d = new ColorPickerDialog( context, Options.preferencias.getBatteryMiuiColor() );
                            d.setAlphaSliderVisible( true );

                            d.setButton( "OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                            Options.preferencias.setBatteryMiuiColor(d.getColor());	
                                            d.dismiss();
                                    }
                            });
                            d.setButton2( "Cancel", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                            d.dismiss();
                                    }
                            });
                            d.show();
                    }
                    
                    @Override
                    public View getView( final int position, View convertView, final ViewGroup parent ) {
                            View v = null;
                            CheckBox ch = null;

                            switch(position){
                            case 0: //battery text
                                    v = LayoutInflater.from( mContext ).inflate( R.layout.check_list_item, parent, false);	
                                    ((TextView) v.findViewById( R.id.textView1 )).setText( listValues[position] );

                                    ch = (CheckBox)v.findViewById( R.id.checkBox1 );
                                    // The saved state is applied before the listener is attached,
                                    // so the initial setChecked does not write the value back.
                                    ch.setChecked( Options.preferencias.isBatteryTextVisible() );
                                    ch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

                                            @Override
                                            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                                                Options.preferencias.setBatteryTextVisible( isChecked );
                                            }
                                    });
                                    break;
                            case 1: //battery icon
                                    v = LayoutInflater.from( mContext ).inflate( R.layout.check_list_item, parent, false);	
                                    ((TextView) v.findViewById( R.id.textView1 )).setText( listValues[position] );

                                    ch = (CheckBox)v.findViewById( R.id.checkBox1 );
                                    ch.setChecked( Options.preferencias.isBatteryIconVisible() );
                                    ch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                                                    Options.preferencias.setBatteryIconVisible(isChecked);
                                            }
                                    });
                                    break;
                            case 2: //battery juice
                                    v = LayoutInflater.from( mContext ).inflate( R.layout.check_list_item, parent, false);	
                                    ((TextView) v.findViewById( R.id.textView1 )).setText( listValues[position] );

                                    ch = (CheckBox)v.findViewById( R.id.checkBox1 );
                                    ch.setChecked(Options.preferencias.isBatteryJuiceVisible());
                                    ch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

                                            @Override
                                            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                                                    Options.preferencias.setBatteryJuiceVisible(isChecked);
                                            }
                                    });
                                    break;
                            case 3: //battery font
                                    v = LayoutInflater.from( mContext ).inflate( R.layout.font_spinner_list_item, parent, false);	
                                    ((TextView) v.findViewById( R.id.textView1 )).setText( listValues[position] );

                                    // The static field keeps the most recently built font spinner
                                    // so that LoadExternalFonts can rebind it after a folder scan.
                                    fontSpinner = ((Spinner) v.findViewById( R.id.spinner1 ));				
                                    fontSpinner.setAdapter(fontAdapter);
                                    // Restores the saved index into the font spinner, whose
                                    // entries come from fontlist through fontAdapter.
                                    fontSpinner.setSelection(Options.preferencias.getBatteryTextFont());
                                    fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                            @Override
                                            public void onItemSelected( AdapterView<?> parent, View view, int pos, long id ) {
                                                    // Only positions above 8 also store a file path,
                                                    // built from the working directory, a slash and the
                                                    // entry's name. For "a.ttf" that is the external
                                                    // storage root +
                                                    // "/Android/data/com.lanbetec.ssb/fonts/a.ttf". The
                                                    // index itself is saved for every position.
                                                    if(pos > 8 )    Options.preferencias.setBatteryExtFont(getWorkingDir().concat("/" + fontlist.get(pos)));
                                                    // For pos 3, only index 3 is stored and the
                                                    // previously saved external path stays as it was;
                                                    // for pos 9 or more, both the path and the index are
                                                    // stored.
                                                    Options.preferencias.setBatteryTextFont(pos);
                                            }
                                            @Override
                                            public void onNothingSelected( AdapterView<?> parent ) {}
                                    });
                                    break;
                            case 4:
                                    // Text colour row. Tapping it opens a chooser built from
                                    // R.array.pickers: item 0 opens the ColorPickerDialog, item 1
                                    // opens HtmlPicker, and any other item does nothing.
                                    v = LayoutInflater.from( mContext ).inflate( android.R.layout.simple_list_item_1, parent, false);	
                                    ((TextView) v).setText( listValues[position] );

                                    v.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick( View v ) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder( context );
                                                    builder.setTitle( "Mode selection" );

                                                    builder.setItems( R.array.pickers, new DialogInterface.OnClickListener(){

                                                            @Override
                                                            public void onClick( DialogInterface dialog, int item ){
                                                                    switch(item){
                                                                    case 0: //picker
                                                                            openColorPicker();
                                                                            break;
                                                                    case 1: //ingresar hex
                                                                            // HtmlPicker is seeded with the current text colour,
                                                                            // and hp.getColor() is stored whenever that dialog
                                                                            // is dismissed, whichever way it was closed.
                                                                            final HtmlPicker hp = new HtmlPicker(context,Options.preferencias.getBatteryTextColor());				
                                                                            hp.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                                                                    @Override
                                                                                    public void onDismiss( DialogInterface dialog ) {
                                                                                            Options.preferencias.setBatteryTextColor(hp.getColor());	
                                                                                    }
                                                                            });
                                                                            break;
                                                                    }
                                                            }
                                                    });
                                                    AlertDialog alert = builder.create();
                                                    alert.show();	
                                            }
                                    });
                                    break;
                                    
                            case 5: //miui icon
                                    // Switches the battery to the MIUI type; the colour used for
                                    // it is chosen in row 6.
                                    v = LayoutInflater.from( mContext ).inflate( R.layout.check_list_item, parent, false);	
                                    ((TextView) v.findViewById( R.id.textView1 )).setText( listValues[position] );

                                    ch = (CheckBox)v.findViewById( R.id.checkBox1 );
                                    ch.setChecked( Options.preferencias.isBatteryMiuiType() );
                                    ch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                                                    Options.preferencias.setBatteryMiuiType(isChecked);
                                            }
                                    });
                                    break;
                            case 6: //battery miui color
                                    // Same chooser as row 4, but it opens openMiuiPicker or an
                                    // HtmlPicker bound to the MIUI colour.
                                    v = LayoutInflater.from( mContext ).inflate( android.R.layout.simple_list_item_1, parent, false);	
                                    ((TextView) v).setText( listValues[position] );

                                    v.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick( View v ) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder( context );
                                                    builder.setTitle( "Mode selection" );

                                                    builder.setItems( R.array.pickers, new DialogInterface.OnClickListener(){

                                                            @Override
                                                            public void onClick( DialogInterface dialog, int item ){
                                                                    switch(item){
                                                                    case 0: //picker
                                                                            openMiuiPicker();
                                                                            break;
                                                                    case 1: //ingresar hex
                                                                            // As in row 4, the value is stored from
                                                                            // hp.getColor() on dismissal, here into the MIUI
                                                                            // colour.
                                                                            final HtmlPicker hp = new HtmlPicker(context,Options.preferencias.getBatteryMiuiColor());				
                                                                            hp.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                                                                    @Override
                                                                                    public void onDismiss( DialogInterface dialog ) {
                                                                                            Options.preferencias.setBatteryMiuiColor(hp.getColor());	
                                                                                    }
                                                                            });
                                                                            break;
                                                                    }
                                                            }
                                                    });
                                                    AlertDialog alert = builder.create();
                                                    alert.show();	
                                            }
                                    });
                                    break;
                                    
                            case 7: //battery animation
                                    v = LayoutInflater.from( mContext ).inflate( R.layout.check_list_item, parent, false);	
                                    ((TextView) v.findViewById( R.id.textView1 )).setText( listValues[position] );

                                    ch = (CheckBox)v.findViewById( R.id.checkBox1 );
                                    // The saved animation flag is applied before the listener is
                                    // attached, for the same reason as the rows above.
                                    ch.setChecked( Options.preferencias.isBatteryAnimated() );
                                    ch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                                                    Options.preferencias.setBatteryAnimated(isChecked);
                                            }
                                    });
                                    break;
                            default: //other items
                                    // Labels beyond index 7 in listValues appear as plain text
                                    // with no click action.
                                    v = LayoutInflater.from( mContext ).inflate( android.R.layout.simple_list_item_1, parent, false);	
                                    ((TextView) v).setText( listValues[position] );
                                    break;
                            }
                            // v is never null here, because the default branch inflates a view for
                            // any position not handled above.
                            return v;
                    }
            }
    }

    
    /**** Complementos para los bar typefaces ****/
    
    private static String[] listValues;
    /**
     * Null until row 3 has been built at least once; LoadExternalFonts checks for that.
     */
    private static Spinner fontSpinner;

    /**
     * The spinner position stored in the preferences is an index into this list, so its order
     * matters: array fonts first, folder files after them in listing order.
     */
    static ArrayList<String> fontlist = new ArrayList<String>();
    /**
     * Relative to the external storage root; getWorkingDir joins the two.
     */
    private static String PATH ="/Android/data/com.lanbetec.ssb/fonts";
    /**
     * Set only when the banner is shown; otherwise it stays null.
     */
    private AdView adView;
    
    /**
     * Adds every entry of the folder whose name contains a dot, does not start with "._" and is
     * not listed yet. For example "x.ttf" is added, while "._x.ttf" and "fonts" are not. A missing or unreadable
     * folder gives a null listing and adds nothing.
     */
    private static void dirlist( String folder ) {
            // Called from onCreate and again after each resume. Because names already listed are
            // skipped, a second scan of an unchanged folder adds nothing.
            File dir = new File( folder );
            String[] names = dir.list();

            if( names != null ){
                    for(int i =0; i <names.length;i++){
                            if(names[i].contains(".") && !names[i].startsWith("._") && !fontlist.contains(names[i])){
                                    fontlist.add(names[i]);
                            }
                    }
            }
    }

    /**
     * Observer registration is a no-op, so the spinner is never told when fontlist grows.
     * LoadExternalFonts sets it on fontSpinner again after appending.
     */
    private static SpinnerAdapter fontAdapter = new SpinnerAdapter() {

            @Override
            public View getDropDownView( int position, View convertView, ViewGroup parent ) {
                    // Builds a fresh padded TextView holding the font name at position, the same
                    // view that getView returns.
                    TextView tv = new TextView(context);
                    tv.setPadding(5, 10, 5, 10);
                    tv.setText(fontlist.get(position));
                    return tv;
            }

            @Override
            public int getCount() {
                    // fontlist is null after onDestroy, and a count of 0 keeps the spinner from
                    // reading it then.
                    return fontlist != null ? fontlist.size() : 0;
            }

            @Override
            public Object getItem( int position ) {
                    return fontlist.get(position);
            }

            @Override
            public long getItemId( int position ) {
                    // Every item reports id 0, and hasStableIds below returns false.
                    return 0;
            }

            @Override
            public View getView( int position, View convertView, ViewGroup parent ) {
                    // Used for the closed spinner's own face; it shows the selected font's name
                    // with the same padding as the drop-down rows.
                    TextView tv = new TextView(context);
                    tv.setPadding(5, 10, 5, 10);
                    tv.setText(fontlist.get(position));
                    return tv;
            }

            @Override
            public boolean hasStableIds() {
                    return false;
            }

            @Override
            public boolean isEmpty() {
                    return false;
            }

            @Override
            public void registerDataSetObserver( DataSetObserver observer ) {
            }

            @Override
            public void unregisterDataSetObserver( DataSetObserver observer ) {
            }

            @Override
            public int getItemViewType( int position ) {
                    return 0;
            }

            @Override
            public int getViewTypeCount() {
                    return 0;
            }
    };
    
    static String getWorkingDir()
    {
            // Both dirlist and the path saved for folder fonts use this, so the scanned folder and
            // the stored file path always share the same base.
            return Environment.getExternalStorageDirectory().toString() + PATH;
    }
    
    /**
     * The background step returns null at once; all the work happens in onPostExecute on the UI
     * thread, where fontlist is also read by the spinner adapter.
     */
    private class LoadExternalFonts extends AsyncTask< Void, Integer, Object > {
        protected Object doInBackground( Void... params ){
                return null;
        }	
        
        protected void onPostExecute(Object result)
        {
                super.onPostExecute( result );
                // On the UI thread, which alone touches fontlist, and not once onDestroy has
                // dropped it: appends the folder's fonts that are not listed yet.
                if( fontlist != null ) dirlist(getWorkingDir() );
                // fontSpinner is null until the font row has been built. fontAdapter tells no observer, so the
                // spinner learns the new count from the adapter set again.
                if( fontSpinner != null ) {
                        fontSpinner.setAdapter(fontAdapter);
                        // Setting the adapter again resets the spinner's selection, so the saved
                        // font index is applied afterwards, which also triggers onItemSelected for
                        // that index.
                        fontSpinner.setSelection(Options.preferencias.getBatteryTextFont());
                }
        }
    }
    
    // remove list
    @Override
    protected void onDestroy() {
            super.onDestroy();
            // Dropping the list makes the next onCreate build it again from the array and folder.
            // A LoadExternalFonts task that finishes after this point sees null and skips the
            // scan.
            fontlist = null;
    }
}
