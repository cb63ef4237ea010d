/*
 * Lists all categories, not filtered by user, with a checkbox and a color swatch on each row, and
 * lets the user add, edit or delete them. InitApplication sets up listeners, loads rows through
 * SetCategoriesList and ends with a password check. A RESULT_OK from the category form or a
 * confirmed delete reloads the list from the database. CATEGORIES_LIST_DATA holds one map per
 * category, and its "chcd" flag is toggled by clicks and read when deleting. The inner dsAdapter
 * reads that same list to paint each row's color frame from its stored color value.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListCategories extends Activity {
    public DBAdapter db;
    private ListView categoriesListView;
    private ArrayList<HashMap<String, Object>> CATEGORIES_LIST_DATA;
    /**
     * A SimpleAdapter subclass is used here instead of a plain one so each row can also show its
     * category color.
     */
    private dsAdapter CATEGORIES_LIST_ADAPTER;
    private Button categoriesViewBackButton;
	private Context MainContext;
	/**
	 * The same Intent serves both new and edit launches; NEWOREDIT is overwritten every time to
	 * set the form's mode.
	 */
	private Intent FormCategoriesIntent;
	private Button categories_view_new_button;
	private Button categories_view_button_delete;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_list);
        InitApplication();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 50 returns from editing and 60 from creating; either one confirmed with
        // RESULT_OK reloads the rows.
        if (requestCode==50 && resultCode==RESULT_OK) {
        	SetCategoriesList();
        }
        if (requestCode==60 && resultCode==RESULT_OK) {
        	SetCategoriesList();
        }
        // Any non-OK result for request code 3000 closes this screen.
        if (requestCode==3000 && resultCode!=RESULT_OK) {
        	// password request was not confirmed
        	finish();
        }
    }
    private void InitApplication(){
    	this.FormCategoriesIntent = new Intent(this, FormCategory.class);
    	db = new DBAdapter(this);
    	this.MainContext=this;
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
    	categoriesListView =(ListView) findViewById(R.id.categories_display_list_view);
    	categoriesListView.setOnItemClickListener(new OnItemClickListener(){
    		  @Override
    		  public void onItemClick(AdapterView<?>adapter, View view, int pos, long id){
    		  	// Keeps the row's "chcd" flag and the list's checked state in step; DeleteItems
    		  	// acts only on the flag.
    		  	Boolean ch = (Boolean)CATEGORIES_LIST_DATA.get(pos).get("chcd");
    		  	CATEGORIES_LIST_DATA.get(pos).put("chcd", (!ch));
    			categoriesListView.setItemChecked(pos, (!ch));

    		  }
    		 });
    	categoriesListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				FormCategoriesIntent.putExtra("NEWOREDIT", "EDIT");

				// Passes every stored field of the row to the form, including type, budget and
				// color, so editing starts from the current values; the casts depend on the types
				// SetCategoriesList stores.
				FormCategoriesIntent.putExtra("CategoriesIDForEdit", (Integer)CATEGORIES_LIST_DATA.get(pos).get("id"));
				FormCategoriesIntent.putExtra("CategoriesNameForEdit", CATEGORIES_LIST_DATA.get(pos).get("cname").toString());
				FormCategoriesIntent.putExtra("CategoriesBudget", (Double)CATEGORIES_LIST_DATA.get(pos).get("monthly_budget"));
				FormCategoriesIntent.putExtra("CategoriesTransactionType", (Integer)CATEGORIES_LIST_DATA.get(pos).get("transaction_type"));
				FormCategoriesIntent.putExtra("CategoriesColor", (Integer)CATEGORIES_LIST_DATA.get(pos).get("color"));

				startActivityForResult(FormCategoriesIntent, 50); // This 50 will return if Edit Category Form is closed
				// Returning true consumes the long press, so the row's check state is not toggled
				// as well.
				return true;
			}
		});
        
    	SetCategoriesList();
    	TextView categories_view_top_info = (TextView) findViewById(R.id.categories_view_top_info);
    	categories_view_top_info.setText(getString(R.string.categories_view_top_text));
    	
		categoriesViewBackButton = (Button) findViewById(R.id.categories_view_back_button);
		categoriesViewBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0){
				finish();
			}
		});
		categories_view_new_button = (Button) findViewById(R.id.categories_view_button_new);
		categories_view_new_button.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				FormCategoriesIntent.putExtra("NEWOREDIT", "NEW");
				startActivityForResult(FormCategoriesIntent, 60); // This 60 will return if New Category Form is closed
			}
        });
		categories_view_button_delete = (Button) findViewById(R.id.categories_view_button_delete);
		categories_view_button_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				DeleteItems();
			}
        });
		categoriesListView.setLayoutAnimation(controller);
        LinearLayout categories_main_layout = (LinearLayout) findViewById(R.id.categories_main_layout);
        categories_main_layout.setLayoutAnimation(controller);
    	// Security Password. Have to be called at the end to check if password needed  
    	db.open();
    	// The password check needs the database, so it is opened only around this call.
    	Common.AskForPassword("security_form_checkbox_mainsettings", db, this, this);
    	db.close();
    }
    private void SetCategoriesList() {
    	// Rebuilt from scratch on each call, which also resets every "chcd" flag to false.
    	CATEGORIES_LIST_DATA = new ArrayList<HashMap<String, Object>>();
    	Cursor cr = null;
    	try{
    		// Unlike the account list, this query has no user filter, so every category is loaded,
    		// sorted by name.
    		String QRY = "Select id, cname, color, transaction_type, monthly_budget From categories Order By cname";
    		db.open();
        	cr = db.getQuery(QRY);
    		HashMap<String, Object> hm;
    		// An empty table leaves the cursor after the last row at once, giving an empty list.
    		cr.moveToFirst();
    		while (!cr.isClosed() && !cr.isAfterLast()){
    			hm=new HashMap<String, Object>();
    			hm.put("id", cr.getInt(0));
    			hm.put("cname", cr.getString(1));
    			hm.put("color", cr.getInt(2));
    			hm.put("transaction_type", cr.getInt(3));
    			hm.put("chcd", false);
    			// The budget is read by column name and the other fields by position; both depend
    			// on the column order in the SELECT above.
    			hm.put("monthly_budget", cr.getDouble(cr.getColumnIndex("monthly_budget")));
    			
    			CATEGORIES_LIST_DATA.add(hm);
    			cr.moveToNext();
    		}
    		cr.close();
        	db.close();
    	}catch(Exception e){
			// After a failure the rows read so far are still handed to the adapter below.
			Log.e("ListCategories-SetCategoriesList", e.getMessage());
			if (cr != null) cr.close();
			try{ db.close();}catch (Exception e1) {}
		}
        // Only the checkbox and name are bound by key; the color swatch is set by hand in
        // dsAdapter.getView.
        CATEGORIES_LIST_ADAPTER = new dsAdapter(this, CATEGORIES_LIST_DATA, 
        		R.layout.categories_list_grid_item,
        		new String[] { "chcd", "cname" },
        		new int[] { R.id.categories_list_check_box, R.id.categories_list_row_text }
        );
        categoriesListView.setAdapter(CATEGORIES_LIST_ADAPTER);
        categoriesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
	private void DeleteItems() {
		String mTitle = getString(R.string.question_title);
		String mDoYouDelete = getString(R.string.message_do_you_delete);
		String mButtonNo = getString(R.string.button_no);
		String mButtonYes = getString(R.string.button_yes);
		
		new AlertDialog.Builder(this)
			.setTitle(mTitle)
			.setMessage(mDoYouDelete)
			.setNegativeButton(mButtonNo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				// Nothing to do
			}
		})
		.setPositiveButton(mButtonYes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton){
				boolean isForeign = false;
				db.open();
				try {
					// Deletes each checked category for which CheckCategoriesForeign returns true;
					// the others stay and cause one warning after the loop.
					for (int I=0; I< CATEGORIES_LIST_DATA.size();I++){
						if((Boolean)CATEGORIES_LIST_DATA.get(I).get("chcd")==true ){
							if(Common.CheckCategoriesForeign((CATEGORIES_LIST_DATA.get(I).get("id")).toString(), db)==true){
								db.ExecSQL("Delete From categories Where id="+(CATEGORIES_LIST_DATA.get(I).get("id")).toString());
							}else{
								isForeign = true;
							}
						}
					}
					if(isForeign){
						Common.CriticalWarnMessage(getString(R.string.message_foreign), MainContext);
					}
					
				}catch(Exception e){
				}
				// Closed first because SetCategoriesList opens its own connection; the reload then
				// drops the deleted rows and clears all checks.
				db.close();
				SetCategoriesList();
			}
		}).show();
	}
	/**
	 * Binds rows like SimpleAdapter, then sets each row's color frame background from the row's
	 * "color" value.
	 */
	private class dsAdapter extends SimpleAdapter {
		private ArrayList<HashMap<String, ?>> rows;  
	    public dsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
	    	super(context, data, resource, from, to);
	    	// Keeps the same list the parent adapter binds from, so positions in getView match;
	    	// the cast requires the caller to pass an ArrayList.
	    	rows = ((ArrayList<HashMap<String, ?>>) data);
	    }
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// The parent builds or reuses the row and binds its checkbox and text first; only the
	    	// color is applied here.
	    	View row=super.getView(position, convertView, parent);
	    	FrameLayout colorFrame = (FrameLayout)row.findViewById(R.id.categories_list_show_color_frame_layout);
	    	// The stored integer is used directly as a packed ARGB color, so each category's saved
	    	// color is shown as is.
	    	colorFrame.setBackgroundColor((Integer)rows.get(position).get("color"));
          	return row;
	    }
	}
}
