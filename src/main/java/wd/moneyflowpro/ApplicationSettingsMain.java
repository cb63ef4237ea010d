/*
 * Builds a three-tab settings screen whose tabs host the parameter, backup and security
 * activities, then requests a password through Common.AskForPassword using the entersettings flag
 * kept by the security tab. A database connection is opened only around that request and closed
 * right after it. When the result for request code 3000 comes back as anything other than
 * RESULT_OK, the whole settings screen finishes.
 */
package wd.moneyflowpro;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class ApplicationSettingsMain extends TabActivity {
	Intent MainIntent;
	
	Intent TabSettingsParameters;
	Intent TabSettingsBackup;
	Intent TabSettingsSecurity;

	private DBAdapter db;
	
	TabHost tabHost;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        InitApplication();
        
    }
	
	protected void onStart()
	{
		super.onStart();
	}

	protected void onResume()
	{
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop()
	{
		super.onStop();
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		// Password request was not confirmed
   		if (requestCode==3000)
		{
   			// Any result other than RESULT_OK, including a cancelled one, closes the settings
   			// screen.
   			if (resultCode!=RESULT_OK)
   			{
   				finish();
   			}
		}
	}
	
	private void InitApplication() 
	{
		MainIntent = getIntent();
		
		Resources res = getResources();

		TabHost tabHost = getTabHost();
		
		TabSettingsParameters = new Intent().setClass(this, ApplicationSetting.class);
	    TabHost.TabSpec spec = tabHost.newTabSpec("parameters").setIndicator(getString(R.string.application_settings_tab_param_text), res.getDrawable(R.drawable.settings_parameters)).setContent(TabSettingsParameters);
	    tabHost.addTab(spec);

	    TabSettingsBackup = new Intent().setClass(this, ApplicationSettingBackup.class);
	    spec = tabHost.newTabSpec("backup").setIndicator(getString(R.string.application_settings_tab_backup_text), res.getDrawable(R.drawable.settings_backup)).setContent(TabSettingsBackup);
	    tabHost.addTab(spec);

	    TabSettingsSecurity = new Intent().setClass(this, ApplicationSettingSecurity.class);
	    spec = tabHost.newTabSpec("security").setIndicator(getString(R.string.application_settings_tab_security_text), res.getDrawable(R.drawable.settings_password)).setContent(TabSettingsSecurity);
	    tabHost.addTab(spec);

	    // Gives each tab indicator 4 pixels of padding at top and bottom and none at the sides.
	    for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
	    {
	    	tabHost.getTabWidget().getChildAt(i).setPadding(0, 4, 0, 4);
	    }
	        
	    // Opens on the parameters tab, index 0 as the first tab added.
	    tabHost.setCurrentTab(0);

       db = new DBAdapter(this);
       db.open();

      	// Uses the entersettings key that ApplicationSettingSecurity stores as YES or NO.
      	Common.AskForPassword("security_form_checkbox_entersettings", db, this, this);
   	    
       db.close();
		
	}
	
}
