package wd.moneyflowpro;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FormCurrency extends Activity  {

	public DBAdapter db;
	public String FormType;	// TIPO FORMULARIO(NEW/EDIT)
	public Intent intent; 
	
	private Button currency_form_cancel_button;	// BOTON DE CANCELAR
	private Button currency_form_save_button;	// BOTON GRABAR
	private EditText currency_form_currency_name_edit;	// NOMBRE DE LA DIVISA
	private EditText currency_form_currency_decimal_edit;	// NUMERO DE DECIMALES DE LA DIVISA
	
	private int CurrencyID; // SI ES EDICION, ESTA ES LA DIVISA EDITADA EN EL LISTADO, CERO PARA NINGUNA DIVISA(NEW)
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.currency_form);  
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
		db = new DBAdapter(FormCurrency.this);

	    // One controller is shared by both layouts, so they play the same entry animation.
	    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);


	    // TOP INFO
    	TextView currency_form_top_info = findViewById(R.id.currency_form_top_info);
    	currency_form_top_info.setText(getString(R.string.currency_form_top_text));

    	
    	// CANCEL BUTTON
		currency_form_cancel_button = (Button) findViewById(R.id.currency_form_cancel_button);
		currency_form_cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		// The intent passed back is the one this form was started with, so any extras
        		// added to it go back to the caller.
        		setResult(RESULT_CANCELED,intent);
				finish();
			}
		});  
    	
		
		// SAVE BUTTON
		currency_form_save_button = (Button) findViewById(R.id.currency_form_save_button);
		//BUTTON SAVE
		currency_form_save_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		// The form closes only when every check and the write succeeded. Otherwise it
        		// stays open showing the warning.
        		if (SaveForm()) {
	        		setResult(RESULT_OK,intent);
	        		finish();
        		}
			}
		});  
    		
		// CURRENCY NAME
		currency_form_currency_name_edit = (EditText) findViewById(R.id.currency_form_currency_name_edit);
		
		// CURRENCY DECIMAL
		currency_form_currency_decimal_edit = (EditText) findViewById(R.id.currency_form_currency_decimal_edit);

		// Only the exact strings "EDIT" and "NEW" prefill the form. SaveForm uses the same two
		// values to choose between update and insert.
		if (FormType.equals("EDIT")) 
			SetFormForEdit();
		if (FormType.equals("NEW"))
			SetFormForInsert();
		

		// ANIMAMOS LA APLICACION
	    LinearLayout currency_form_main_layout = (LinearLayout)findViewById(R.id.currency_form_main_layout1);
	    currency_form_main_layout.setLayoutAnimation(controller);
	    
	    LinearLayout currency_form_body_layout = (LinearLayout)findViewById(R.id.currency_form_body_layout);
	    currency_form_body_layout.setLayoutAnimation(controller);
	    
	}

	/*************************************************************************************
	 * ESTABLECE PARAMETROS AL FORMULARIO EN EL CASO DE SER UNA INSERCION(NUEVA DIVISA)
	 **************************************************************************************/
	private void SetFormForInsert() {
		currency_form_currency_decimal_edit.setText("2");
	    currency_form_currency_name_edit.setText("");	
	}

	/*************************************************************************************
	 * ESTABLECE PARAMETROS AL FORMULARIO EN EL CASO DE SER UNA EDICION(DETALLE DE DIVISA)
	 **************************************************************************************/
	private void SetFormForEdit() {
		// If the caller sends no decimals, 2 is shown, the same default a new currency gets.
		currency_form_currency_decimal_edit.setText(String.valueOf(intent.getIntExtra("CurrencyDecimalForEdit", 2)));
		currency_form_currency_name_edit.setText(intent.getStringExtra("CurrencyTextForEdit"));	
		// CurrencyID stays 0 for a new currency and is only read by the edit branches of SaveForm.
		CurrencyID=intent.getIntExtra("CurrencyIDForEdit", 0);
		
	}

	/**********************************************************************
	 * RUTINA PARA GRABAR EL FORMULARIO, CONTIENE LAS COMPROBACIONES TAMBIEN
	 **********************************************************************/
	private boolean SaveForm() {
		String TmpSt;
		String TmpSt1;
		boolean ret;
    	// The database stays open only for the length of the save. Every path reaches db.close()
    	// below, because failures only clear ret and never return early.
    	db.open();

    	ret=true;
    	
    	TmpSt=currency_form_currency_name_edit.getText().toString().toUpperCase();
    	
    	// Comprobamos que el nombre de la divisa tiene 3 caracteres siempre.
		if (ret) {
			// The symbol must be exactly 3 characters after uppercasing. For example, "eu" or
			// "euro" is rejected, while "eur" is stored as "EUR".
			if (TmpSt.length()!=3) { 
				ret = false;
				Common.CriticalWarnMessage(getString(R.string.currency_form_message_must_be_3_letter), this);
			}
		}

		// Comprobamos que el nombre no se duplica cuando es una insercion
		if (ret) {
			if (FormType.equals("NEW")) { 
	    		// Uppercasing first means "usd" and "USD" count as the same symbol. Without
	    		// wildcards, LIKE behaves as an equality check, so this is a duplicate test for
	    		// the new symbol.
	    		if (db.GetSqlInteger("Select Count(*)Num From currency Where symbol Like("+DatabaseUtils.sqlEscapeString(TmpSt)+")")>0) {
	    			ret = false;
	    			Common.CriticalWarnMessage(getString(R.string.currency_form_message_already_exist), this);
	    		}
			}  
		}
		
		// Comprobamos que el nombre no se duplica cuando es una edicion.
		if (ret) {
			if (FormType.equals("EDIT")) {
				// On edit, the currency's own row (id equal to CurrencyID) is excluded, so saving
				// it with its own unchanged symbol does not report itself as a duplicate.
				if (db.GetSqlInteger("Select Count(*)Num From currency Where symbol Like("+DatabaseUtils.sqlEscapeString(TmpSt)+") And (id<>"+
						String.valueOf(CurrencyID)+")")>0) {
					ret = false;
					Common.CriticalWarnMessage(getString(R.string.currency_form_message_already_exist), this);
				}
			}
		}
		
		//Comprobamos que los decimales son del 0 al 4.
		if (ret) {
			TmpSt1=currency_form_currency_decimal_edit.getText().toString();
			// Only the single characters 0 to 4 are accepted. This is what lets the insert and
			// update below append the decimal text unquoted, since it is known to be one digit.
			if (!(TmpSt1.equals("0") || TmpSt1.equals("1") || TmpSt1.equals("2") || TmpSt1.equals("3") || TmpSt1.equals("4"))) {
				ret=false;
				Common.CriticalWarnMessage(getString(R.string.currency_form_message_decimal_must_be_01234), this);
			}
		}
		
    	// SENTENCIAS SQL PARA INSERTAR EN LA BASE DE DATOS
    	if ((ret) && (FormType.equals("NEW"))) { 
    		TmpSt1="";
    		TmpSt1 += "Insert Into currency (";
    		TmpSt1 += "symbol, ";
    		TmpSt1 += "decimal ";
    		TmpSt1 += ")Values(";
    		TmpSt1 += DatabaseUtils.sqlEscapeString(TmpSt)+", ";
    		TmpSt1 += currency_form_currency_decimal_edit.getText().toString();
    		TmpSt1 += ")";
    		try {
    			db.ExecSQL(TmpSt1);
    		} catch (Exception e) {
    			ret=false;
    			Log.e("FormCurrency-Insert Error",TmpSt1);
    			Common.CriticalWarnMessage(getString(R.string.message_database_write_error), this);
    		}
    	} 
    	
    	// SENTENCIAS SQL PARA ACTUALIZAR LA BASE DE DATOS
    	if ((ret) && (FormType.equals("EDIT"))) { 
    		TmpSt1="";
    		TmpSt1 += "Update currency Set ";
    		TmpSt1 += "symbol="+DatabaseUtils.sqlEscapeString(TmpSt)+", ";
    		TmpSt1 += "decimal="+currency_form_currency_decimal_edit.getText().toString()+" ";
    		TmpSt1 += "Where id="+String.valueOf(CurrencyID);
    		try {
    			db.ExecSQL(TmpSt1);
    		} catch (Exception e) {
    			ret=false;
    			Log.e("FormCurrency-Update Error",TmpSt1);
    			Common.CriticalWarnMessage(getString(R.string.message_database_write_error), this);
    		}
    	}
    	db.close();

    	// The uppercased symbol goes back to the caller on the result intent. It is set even when
    	// ret is false, but the caller only receives the intent when the save succeeded.
    	intent.putExtra("CurrencyTextBack", TmpSt);
    	
		return ret;
	}  
	
}
