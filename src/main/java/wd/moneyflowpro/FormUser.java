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

public class FormUser extends Activity  {

	public DBAdapter db;
	public String FormType;	// TIPO FORMULARIO(NEW/EDIT)
	public Intent intent; 
	
	private Button user_form_cancel_button;	// BOTON DE CANCELAR
	private Button user_form_save_button;	// BOTON GRABAR
	private EditText user_form_name_edit;	// NOMBRE DE LA CUENTA
	private EditText user_form_description_edit;	// DESCRIPCION DE LA CUENTA
	private EditText user_form_max_amount; // IMPORTE MAXIMO MENSUAL DE LA CUENTA PARA NOTIFICAR
	
	private Spinner user_form_default_currency_spinner; // SELECCTOR DE DIVISA
	private ArrayList<ArrayList> CURRENCY_LIST_DATA; // LISTADO DE DIVISAS
	
	private int UserID; // SI ES EDICION, ESTA ES LA CUENTA EDITADA EN EL LISTADO, CERO PARA NINGUNA CUENTA(NEW)
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.users_form);  
        intent = getIntent();
        FormType=intent.getStringExtra("NEWOREDIT");  // OBTENEMOS EL VALOR DEL TIPO DE FORMULARIO
		InitApplication(); // INICIALIZAMOS LA APLICACION
	}

	protected void onStart() {  
        super.onStart();  
	}

	protected void onResume() {  
        super.onResume();  
	}

	protected void onPause() {  
        super.onPause();  
	}

	protected void onStop() {  
        super.onStop();  
	}

    protected void onDestroy() {
        super.onDestroy();
	}

	/************************************************************************************
	 * 															OTRAS FUNCIONES 
	 ************************************************************************************/

	
	private void InitApplication() {
	
		//  ENLAZAMOS AL CODIGO DE LA BASE DE DATOS
		db = new DBAdapter(FormUser.this);
		// The database is open only while the currency list is read and the form is built, and it
		// is closed at the end of this method. SaveForm opens it again on its own.
		db.open();
		
	    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);

	    // TOP INFO
    	TextView user_form_top_info = findViewById(R.id.user_form_top_info);
    	user_form_top_info.setText(getString(R.string.user_form_top_text));

    	
    	// CANCEL BUTTON
		user_form_cancel_button = (Button) findViewById(R.id.user_form_cancel_button);
		user_form_cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		setResult(RESULT_CANCELED,intent);
				finish();
			}
		});  
    	
		
		// SAVE BUTTON
		user_form_save_button = (Button) findViewById(R.id.user_form_save_button);
		//BUTTON SAVE
		user_form_save_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		// The activity closes with RESULT_OK only after a successful write.
        		if (SaveForm()) {
	        		setResult(RESULT_OK,intent);
	        		finish();
        		}
			}
		});  
    	
		// ACCOUNT NAME
		user_form_name_edit = (EditText) findViewById(R.id.user_form_name_edit);
		
		// ACCOUNT DESCRIPTION
		user_form_description_edit = (EditText) findViewById(R.id.user_form_description_edit);
	  
		// MAX AMOUNT
		user_form_max_amount = (EditText) findViewById(R.id.user_form_max_amount);
	    
		// SPINNER CURRENCY
		CURRENCY_LIST_DATA=Common.GetCurrencyList(db);
	    user_form_default_currency_spinner = (Spinner) findViewById(R.id.user_form_default_currency_spinner);
	    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
	    		android.R.layout.simple_spinner_item, CURRENCY_LIST_DATA.get(1));  
	    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    user_form_default_currency_spinner.setAdapter(adapter1);
	    		    	    
		
		// The spinner adapter has to be set before SetFormForEdit runs, because that method
		// selects an item by its position in the list.
		if (FormType.equals("EDIT")) 
			SetFormForEdit();
		if (FormType.equals("NEW"))
			SetFormForInsert();
		

		// ANIMAMOS LA APLICACION
	    LinearLayout user_form_main_layout = (LinearLayout)findViewById(R.id.user_form_main_layout1);
	    user_form_main_layout.setLayoutAnimation(controller);
	    
	    LinearLayout user_form_body_layout = (LinearLayout)findViewById(R.id.user_form_body_layout);
	    user_form_body_layout.setLayoutAnimation(controller);
	    
	    db.close();
	}

	/*************************************************************************************
	 * ESTABLECE PARAMETROS AL FORMULARIO EN EL CASO DE SER UNA INSERCION(NUEVA CUENTA)
	 **************************************************************************************/
	private void SetFormForInsert() {
		// A new account starts with a monthly limit of 0. The save step also treats an empty or
		// unparsable limit as 0.
		user_form_max_amount.setText("0");
	}

	/*************************************************************************************
	 * ESTABLECE PARAMETROS AL FORMULARIO EN EL CASO DE SER UNA EDICION(DETALLE DE CUENTA)
	 **************************************************************************************/
	private void SetFormForEdit() {
		// UserID stays 0 for a new account and is only used in the WHERE clause of the update.
		UserID=intent.getIntExtra("UserIDForEdit", 0);
	    user_form_name_edit.setText(intent.getStringExtra("uname"));	
	    user_form_description_edit.setText(intent.getStringExtra("description"));
	    // The limit is read as a long, matching the long parsing done in SaveForm.
	    user_form_max_amount.setText(String.valueOf(intent.getLongExtra("monthly_limit_alert",0)));
	    // CURRENCY_LIST_DATA.get(0) holds the currency ids as strings, in the same order as the
	    // labels in get(1) that fill the spinner. Looking up the id's position there gives the
	    // spinner index, so if currency_id is 3 at position 2, the spinner selects index 2.
	    user_form_default_currency_spinner.setSelection(CURRENCY_LIST_DATA.get(0).indexOf(String.valueOf(intent.getIntExtra("currency_id", 1))));
	}

	/**********************************************************************
	 * RUTINA PARA GRABAR EL FORMULARIO, CONTIENE LAS COMPROBACIONES TAMBIEN
	 **********************************************************************/
	private boolean SaveForm() {
		String TmpSt;
		boolean ret;
    	// Every path reaches db.close(), because failures only clear ret and never return early.
    	db.open();

    	ret=true;
    	
    	// Comprobamos que el nombre de la cuenta no es vacio.
		if (ret) {
			// The name is the only required field. The description may be empty and is stored as
			// an empty string.
			if (user_form_name_edit.getText().toString().equals("")) { 
				ret = false;
				Common.CriticalWarnMessage(getString(R.string.user_form_message_empty_name), this);
			}
		}

		// Comprobamos que el importe maximo se puede convertir a numerico
		if (ret) {
	    	TmpSt=user_form_max_amount.getText().toString();
	    	long TmpLong=0;
	    	try {
	    		if (TmpSt.equals("")) {
	    			TmpLong=0;
	    		} else {
					// A value that is not numeric or is outside the range of a long throws here.
					// It is swallowed, and the field falls back to 0.
					TmpLong = Long.valueOf(TmpSt);
	    		}
	    	} catch (Exception e) {}	
	    	
	    	// The field is rewritten with the parsed value, so the unquoted SQL below always
	    	// receives an integer. For example, "" becomes "0", "abc" becomes "0" because the
	    	// failed parse leaves TmpLong at 0, and "150" stays "150".
	    	user_form_max_amount.setText(String.valueOf(TmpLong));
		}

		
    	// SENTENCIAS SQL PARA INSERTAR EN LA BASE DE DATOS
    	if ((ret) && (FormType.equals("NEW"))) { 
    		TmpSt="";
    		TmpSt += "Insert Into users (";
    		TmpSt += "currency_id, ";
    		TmpSt += "uname, ";
    		TmpSt += "description, ";
    		TmpSt += "monthly_limit_alert ";
    		TmpSt += ")Values(";
    		// The selected spinner position is mapped back through the parallel id list, so the
    		// stored currency_id is the id, not the position.
    		TmpSt += CURRENCY_LIST_DATA.get(0).get(user_form_default_currency_spinner.getSelectedItemPosition()).toString()+", ";
    		TmpSt += DatabaseUtils.sqlEscapeString(user_form_name_edit.getText().toString())+", ";
    		TmpSt += DatabaseUtils.sqlEscapeString(user_form_description_edit.getText().toString())+", ";
    		TmpSt += user_form_max_amount.getText().toString();
    		TmpSt += ")";
    		try {
    			db.ExecSQL(TmpSt);
    		} catch (Exception e) {
    			ret=false;
    			Log.e("FormUser-Insert Error",TmpSt);
    			Common.CriticalWarnMessage(getString(R.string.message_database_write_error), this);
    		}
    	}
    	
    	// SENTENCIAS SQL PARA ACTUALIZAR LA BASE DE DATOS
    	if ((ret) && (FormType.equals("EDIT"))) { 
    		TmpSt="";
    		TmpSt += "Update users Set ";
    		TmpSt += "currency_id="+CURRENCY_LIST_DATA.get(0).get(user_form_default_currency_spinner.getSelectedItemPosition()).toString()+", ";
    		TmpSt += "uname="+DatabaseUtils.sqlEscapeString(user_form_name_edit.getText().toString())+", ";
    		TmpSt += "description="+DatabaseUtils.sqlEscapeString(user_form_description_edit.getText().toString())+", ";
    		TmpSt += "monthly_limit_alert="+user_form_max_amount.getText().toString()+" ";
    		// The update is keyed only by UserID, which comes from the extras the caller sent with
    		// the edit request.
    		TmpSt += "Where id="+String.valueOf(UserID);
    		try {
    			db.ExecSQL(TmpSt);
    		} catch (Exception e) {
    			ret=false;
    			Log.e("FormUser-Update Error",TmpSt);
    			Common.CriticalWarnMessage(getString(R.string.message_database_write_error), this);
    		}
    	}
    	db.close();
    	
		return ret;
	}  
	
}
