/*
 * Shows a form that creates or edits a category: its name, monthly budget, default transaction
 * type and display color. The "NEWOREDIT" intent extra picks the mode, as in the account form.
 * Setup loads the transaction-type list from the database into a spinner, then fills the fields
 * from intent extras for EDIT or sets the budget to 0 for NEW. The color is kept in CategoryColor,
 * which the color picker updates and the save reads. On Save the name and budget are checked, and
 * an INSERT or UPDATE is built from the fields, the spinner's mapped type id and the color.
 * RESULT_OK is returned only when that succeeds.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class FormCategory extends Activity{
	
	public DBAdapter db;
	public Intent intent;
	public String FormType;

	/**
	 * Row id used in the UPDATE's Where clause; only set in EDIT mode.
	 */
	private int CategoryID;
	
	private EditText category_form_name_edit;
	private EditText category_form_budget_amount;
	private Button category_form_cancel_button;
	private Button category_form_save_button;
	
	/**
	 * Two parallel lists from Common.GetTransactionTypeList: index 0 holds the type ids and index
	 * 1 the labels shown in the spinner. One spinner position indexes both.
	 */
	private ArrayList<ArrayList> TRANSACTION_TYPE_LIST_DATA;
	private Spinner category_form_default_transaction_type_spinner;
	
	private Button category_form_select_color;
	/**
	 * Opaque ARGB default color used by NEW forms and as the picker's starting color.
	 */
	private int CategoryColor = 0xFFF4FF00;
	private TextView category_monthly_budget_text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.category_form);

        	// Get Data From Intent
        	intent = getIntent();
        	FormType = intent.getStringExtra("NEWOREDIT");
       		
       		// Init App
       		InitApplication();
    	}

    	@Override
	protected void onStart() {
		super.onStart();
	}
  
    	@Override
    	protected void onResume(){
    		super.onResume();
    	}
    
    	@Override
    	protected void onPause(){
    		super.onPause();
    	}
    
    	@Override
    	protected void onStop(){
    		super.onStop();
    	}
 
    	@Override
    	protected void onDestroy(){
    		super.onDestroy();
    	}

    	//////////////////////////////////////////////////////////
    
    	private void InitApplication(){
    		// Open Database Connection
     		db = new DBAdapter(this);
    		// Open for the currency label and the transaction-type list below; closed again at the
    		// end of setup.
    		db.open();		
	
    		// Set Animation for Layout
    		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);

    		// Top Info
        	TextView category_form_top_info = (TextView)findViewById(R.id.category_form_top_info);
        	category_form_top_info.setText(getString(R.string.category_form_top_text));
        	
        	// Cancel
        	category_form_cancel_button = (Button)findViewById(R.id.category_form_cancel_button);
        	category_form_cancel_button.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v){
    				FormCategory.this.setResult(RESULT_CANCELED, intent);
    				FormCategory.this.finish();
    			}
    		});
        
        	// Save
         	category_form_save_button = (Button)findViewById(R.id.category_form_save_button);
        	category_form_save_button.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v){
    				// A failed save keeps the form open; SaveForm has already warned the user.
    				if(SaveForm()){
    					FormCategory.this.setResult(RESULT_OK, intent);
    					FormCategory.this.finish();
    				}
    			}
    		});

        	// Select Color
         	category_form_select_color = (Button)findViewById(R.id.category_form_select_color);
        	category_form_select_color.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v){
    				// The picker result only updates CategoryColor and the button; nothing is
    				// written until Save.
    				SelectColor();
     			}
    		});		
        
        	// Edit Box Inits
        	category_form_name_edit = (EditText)findViewById(R.id.category_form_name_edit);
      		category_form_budget_amount = (EditText)findViewById(R.id.category_form_budget_amount);
      		
        	// Budget Label Editing for Currency Name
        	category_monthly_budget_text = (TextView)findViewById(R.id.category_monthly_budget_text);
        	// Replaces the #CUR# placeholder in the budget label with the user's currency.
        	category_monthly_budget_text.setText(category_monthly_budget_text.getText().toString().replace("#CUR#", Common.GetUserCurrency(db)));
  		
        	// Transaction Default For Spinner
  		TRANSACTION_TYPE_LIST_DATA = Common.GetTransactionTypeList(db);

      		category_form_default_transaction_type_spinner = (Spinner)findViewById(R.id.category_form_default_transaction_type_spinner);
        	// The spinner shows the label list, so its positions line up with the id list used at
        	// save time.
        	ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TRANSACTION_TYPE_LIST_DATA.get(1));
        	adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	category_form_default_transaction_type_spinner.setAdapter(adapter1);

        	// Default Form State
        	if(FormType.equals("EDIT")) SetFormForEdit();
        	// Runs after the spinner has its adapter, because SetFormForEdit selects a spinner
        	// position.
        	if(FormType.equals("NEW")) SetFormForInsert();

        	// Animation
        	LinearLayout category_form_main_layout = (LinearLayout)findViewById(R.id.category_form_main_layout1);
        	category_form_main_layout.setLayoutAnimation(controller);

        	LinearLayout category_form_body_layout = (LinearLayout)findViewById(R.id.category_form_body_layout);
        	category_form_body_layout.setLayoutAnimation(controller);
    		
       		// Close Database Connection
       		db.close();
    		
    	}
    	
    	//////////////////////////////////////////////////////////

	private void SelectColor(){
		// The dialog opens with the current CategoryColor. Its callback stores the chosen color
		// and paints the button with it, so the button always shows the color that will be saved.
		final ColorPickerDialog CD = new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener(){
			@Override
			public void colorChanged(int color){
				CategoryColor = color;
				category_form_select_color.setBackgroundColor(color);
			}
		}, CategoryColor);
		CD.show();
	}
	
	private void SetFormForInsert(){
		// A new category starts with a zero budget.
		category_form_budget_amount.setText("0");
	}
  
    	private void SetFormForEdit(){
    		// Falls back to 0 when the extra is missing.
    		CategoryID = intent.getIntExtra("CategoriesIDForEdit", 0);

    		category_form_name_edit.setText(intent.getStringExtra("CategoriesNameForEdit"));
    		
    		// The budget is shown as stored, e.g. 149.6 shows as "149.6".
    		category_form_budget_amount.setText(String.valueOf(intent.getDoubleExtra("CategoriesBudget", 0.0)));
    		
    		// Maps the stored type id (default 1) to a spinner position by finding its string form
    		// in the id list, e.g. id 2 at index 1 selects the second label.
    		category_form_default_transaction_type_spinner.setSelection(TRANSACTION_TYPE_LIST_DATA.get(0).indexOf(String.valueOf(intent.getIntExtra("CategoriesTransactionType", 1))));
    		
    		// An edited category without a color extra gets 0 instead of the NEW default.
    		CategoryColor = intent.getIntExtra("CategoriesColor", 0);
    		// The button shows the loaded color, so it matches what the next save writes.
    		category_form_select_color.setBackgroundColor(CategoryColor);
    		
    	}

    	//////////////////////////////////////////////////////////
    
    	private boolean SaveForm(){
    		// Open Database Connection
    		db.open();
    		// An empty name or a budget that is not a number blocks the save; later steps check
    		// ret, so a failed check skips both writes.
    		boolean ret = true;
    
    		// Check Category Name
    		if((ret)&&(category_form_name_edit.getText().toString().equals(""))){
    			// Showing the warning here and turning ret false also stops the budget check below
    			// from showing a second message.
    			ret = false;
    			Common.CriticalWarnMessage(getString(R.string.category_form_message_name_not_empty), this);
    		}
    
    		// Check Amount Edits
    		double Budget = 0.0;
    		// The budget is parsed even after a failed name check, but its error is only shown
    		// while ret is still true.
    		try{
    			// A comma counts as the decimal mark. This value is written to the database
    			// without the currency step the account form applies.
    			Budget = Common.TryToMakeDoubleFromString(category_form_budget_amount.getText().toString());
        	} catch(Exception e){
        		if(ret){
        			ret = false;
        			Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_no_amount), this);
        		}
        	}
        	
        	// Write Category To Database
        
        	// Insert
    		if((ret)&&(FormType.equals("NEW"))){
        		// Create String for SQL
    			String TmpSt1 = "";
    			TmpSt1+= "Insert Into categories (";
    			TmpSt1+= "cname, ";
    			TmpSt1+= "transaction_type, ";
    			TmpSt1+= "color, ";
    			TmpSt1+= "monthly_budget ";
    			TmpSt1+= ")Values(";
    	    	    
    			TmpSt1+= DatabaseUtils.sqlEscapeString(category_form_name_edit.getText().toString()) + ", ";    			
    			// Turns the selected spinner position into the matching type id from list 0, e.g.
    			// position 0 writes the first id.
    			TmpSt1+= TRANSACTION_TYPE_LIST_DATA.get(0).get(category_form_default_transaction_type_spinner.getSelectedItemPosition()).toString() + ", ";
    			
    			TmpSt1+= String.valueOf(CategoryColor) + ", ";    			
    			// Writes the parsed double, not the field text, e.g. input "12" is stored as 12.0.
    			TmpSt1+= String.valueOf(Budget) + " ";    			
    			TmpSt1+= ")";
    	    	    
    			try{
    				db.ExecSQL(TmpSt1);
    			} catch (Exception e) {
    				ret = false;
    				Log.e("FormCategory-Insert Error", TmpSt1);
    				Common.CriticalWarnMessage(getString(R.string.message_database_write_error), this);
    			}
        	}

        	// Update
    		if((ret)&&(FormType.equals("EDIT"))){
        		//Creating String For SQL
    			String TmpSt2 = "";
    			TmpSt2+= "Update categories Set ";
    			TmpSt2+= "cname=";
    			TmpSt2+= DatabaseUtils.sqlEscapeString(category_form_name_edit.getText().toString()) + ", ";    			
    			TmpSt2+= "transaction_type=";
    			// Same position-to-id mapping as the insert.
    			TmpSt2+= TRANSACTION_TYPE_LIST_DATA.get(0).get(category_form_default_transaction_type_spinner.getSelectedItemPosition()).toString() + ", ";
    			
    			TmpSt2+= "color=" + String.valueOf(CategoryColor) + ", ";    			
    			TmpSt2+= "monthly_budget=" + String.valueOf(Budget) + " ";    			
    			// Limits the update to the row whose id came in with the intent.
    			TmpSt2+= "Where id=" + String.valueOf(CategoryID);
    	    
    	        	try{
    	        		db.ExecSQL(TmpSt2);
    	    		} catch(Exception e) {
    	    			ret = false;
    				Log.e("FormCategory-Update Error", TmpSt2);
    	    			Common.CriticalWarnMessage(getString(R.string.message_database_write_error), this);
    	    		}
    
    		}
    
    		//Close Database Connection
    		db.close();
    	
    		// True only when validation passed and any write that ran succeeded.
    		return(ret);	
    	}
    
}
