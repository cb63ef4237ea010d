/*
 * Shows the web-report portal link and this device's web access credentials, and uploads the app's
 * database file when sync is pressed. Credentials come from the registry table. When either is
 * empty, a background thread requests new ones from the server and stores them. Sync checks the
 * credentials with the server on a worker thread and then starts a separate export thread that
 * sends the database file through Common.SendFTP. Each worker pairs db.Hold with db.Release in a
 * finally block, and every error path shows a toast and closes the screen.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class WebReportAccess extends Activity {
	
	public DBAdapter db;
	private Intent WebReportsIntent;
	private Context context;
	private Button webreports_back_button;
	private Button webreports_sysnc_now_button;
	private TextView my_webstat_link_display;
	private TextView my_webstat_password_display;
	private TextView my_webstat_user_display;
	private String Username;
	private String Password;
	private String SourceFile;
	private String TargetFile;
	private Thread ExportThread;
	/**
	 * Set only when credentials had to be requested. It stays null when both were already stored,
	 * which lets the sync thread skip its join.
	 */
	private Thread AccessThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_report);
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
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with db.open in InitApplication. Any background thread still running has its own
        // Hold on the adapter.
        db.close();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void InitApplication() {
    	
    	db = new DBAdapter(this);
		db.open();
		WebReportsIntent = new Intent (this, WebReportAccess.class);
		context = this;
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
		
		webreports_back_button = (Button) findViewById(R.id.webreports_list_back_button);
		webreports_back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		
		webreports_sysnc_now_button = (Button) findViewById(R.id.webreports_sysnc_now_button);
		webreports_sysnc_now_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final Thread SyncThread = new Thread(new Runnable() {
					public void run() {
						try {
							// The access is fetched first, when the screen had none yet.
							if(AccessThread != null) AccessThread.join();
							GoSync();
						} catch(Exception ex) {
							
						} finally {
							db.Release();
						}
					}
				});
				// Each worker holds the database, so leaving the screen does not close it under them.
				db.Hold();
				SyncThread.start();
			}
		});
		
		
		my_webstat_link_display = (TextView) findViewById(R.id.my_webstat_link_display);
		my_webstat_password_display = (TextView) findViewById(R.id.my_webstat_password_display);
		my_webstat_user_display = (TextView) findViewById(R.id.my_webstat_user);
		// Both placeholders are filled in from the stored or fetched credentials.
		my_webstat_link_display.setText(Common.DATAACCESSPORTALLINK);		
		
		ResolveUserAccess();
		LinearLayout reports_weblist_main_layout = (LinearLayout) findViewById(R.id.webreport_main_layout);
		reports_weblist_main_layout.setLayoutAnimation(controller);
		
	}        
    
    /**
     * Runs on the sync thread. Server replies are matched as whole trimmed strings. NOCONNECTION
     * shows the no-internet message, CONNECTED starts the upload, and ERROR clears the stored
     * credentials before the auth-failure message. An empty reply or any other text counts as a
     * processing error.
     */
    private void GoSync() {
    	
    	String CheckAccessLink = Common.CHECKACCESSLINK;
	       
    	CheckAccessLink = CheckAccessLink.replace("###USR###", Username);
    	CheckAccessLink = CheckAccessLink.replace("###PSW###", Password);
    	
    	String Ret = Common.RequestGetWebString(CheckAccessLink).trim();
		if(Ret.equals("NOCONNECTION")) {
			NoInternet();
		} else if(!Ret.equals("")) {						
				if(Ret.equals("CONNECTED")) {						
					GoUpload();
				} else {
					if(Ret.equals("ERROR")) {
						// Clearing both values makes ResolveUserAccess request fresh credentials
						// the next time this screen opens.
						Common.AddRegistry("web_access_username", "", db);
						Common.AddRegistry("web_access_password", "", db);
						AuthFailed();
					} else {
						OtherError();
					}
				}
		} else {
			OtherError();
		}
    	
    }
    
    /**
     * synchronized, so two quick sync taps cannot both see no running export and start two
     * uploads.
     */
    private synchronized void GoUpload() {
    	
    	File dbFile = getDatabasePath(Common.MasterDatabaseName);
		SourceFile = dbFile.getAbsolutePath();
		// The remote file name joins the two credentials with an underscore. For example, user
		// "abc" with password "xyz" gives "abc_xyz".
		TargetFile = Username + "_" + Password;
		if((ExportThread != null) && (ExportThread.isAlive())) {
			runOnUiThread(new Runnable() {
			public void run() {					
				Toast toast = Toast.makeText(context, getString(R.string.message_export_still_running), Toast.LENGTH_LONG);
				toast.show();
				}
			});
		} else {
			ExportThread = new Thread(new Runnable() {
				public void run() {
					try {
						Common.SendFTP(SourceFile, TargetFile, db);
					} catch(Exception ex) {
						OtherError();
						// finally still runs before the return, so the Hold taken for this thread
						// is released on the error path too.
						return;
					} finally {
						db.Release();
					}
					
					
					runOnUiThread(new Runnable() {
						public void run() {					
							Toast.makeText(context, getString(R.string.message_export_ended), Toast.LENGTH_LONG).show();			    		    
	        		}
	        	});
					
				}
			});
			
			// This is a second Hold, separate from the sync thread's, because the export thread
			// goes on running after the sync thread has released its own and ended.
			db.Hold();
			ExportThread.start();
			
			runOnUiThread(new Runnable() {
			public void run() {					
				Toast toast = Toast.makeText(context, getString(R.string.message_export_started), Toast.LENGTH_LONG);
				toast.show();
				}
			});
		}
    	
    }
    
    private void ResolveUserAccess() {
    	    	
    	Username = Common.GetRegistry("web_access_username", "", db);
		Password = Common.GetRegistry("web_access_password", "", db);
		
		// An empty string is the registry default and is also what RequestUserAccess and GoSync
		// store when clearing, so either value being empty means a new request.
		if(Username.equals("") || Password.equals("")) {
		
			AccessThread = new Thread(new Runnable() {
				public void run() {
					
					try {
						RequestUserAccess();
						// The worker thread cannot touch views, so the fetched values are shown on
						// the UI thread. On a failed request the error helper has already queued
						// finish, and the fields get whatever Username and Password hold.
						runOnUiThread(new Runnable() {
							public void run() {					
								my_webstat_user_display.setText(Username);
								my_webstat_password_display.setText(Password);
								
				    		    }
				    	});
					} catch(Exception ex) {
						
					} finally {
						db.Release();
					}
				}
			});
			db.Hold();
	        AccessThread.start();	        
    	} else {
    		my_webstat_user_display.setText(Username);
    		my_webstat_password_display.setText(Password);    		
    	}
    	
    	
    }
    
    private void RequestUserAccess() {
    	
    	// Existing values are cleared first. If the request fails partway, both stay empty and the
    	// next visit asks again.
    	Common.AddRegistry("web_access_username", "", db);
    	Common.AddRegistry("web_access_password", "", db);
    	String Ret = Common.RequestGetWebString(Common.GETNEWUSERACCESS).trim();
    	if(Ret.equals("NOCONNECTION")) {
			NoInternet();
		} else if(!Ret.equals("")) {
			try {
				// The reply is expected to have at least three '#'-separated fields, and the first
				// is ignored. For example, "OK#u1#p1" gives Username "u1" and Password "p1". A
				// reply with fewer fields throws ArrayIndexOutOfBounds, which the catch below
				// turns into OtherError.
				String[] Parts = Ret.split("#");
				Username = Parts[1].trim();
				Password = Parts[2].trim();
				
				if(Username.equals("") || Password.equals("")) {
					OtherError();
				} else {
					Common.AddRegistry("web_access_username", Username, db);
					Common.AddRegistry("web_access_password", Password, db);
				}
				
			} catch(Exception ex) {
				OtherError();
			}			
    	} else {
			OtherError();
		}
    	
    }
    
    /**
     * Like OtherError and NoInternet, this is called from worker threads, so the toast and finish
     * are posted to the UI thread.
     */
    private void AuthFailed() {
    	runOnUiThread(new Runnable() {
			public void run() {					
				Toast toast = Toast.makeText(context, getString(R.string.message_pweb_auth_failed), Toast.LENGTH_LONG);
				toast.show();
				finish();
				}
			});
    	
    }
    
    private void OtherError() {
    	runOnUiThread(new Runnable() {
			public void run() {					
				Toast toast = Toast.makeText(context, getString(R.string.message_processing_error), Toast.LENGTH_LONG);
				toast.show();
				finish();
				}
			});
    	
    }
    
    private void NoInternet() {
    	runOnUiThread(new Runnable() {
			public void run() {					
				Toast toast = Toast.makeText(context, getString(R.string.REGISTRATION_TEXT_NOINTERNET), Toast.LENGTH_LONG);
				toast.show();
				finish();
				}
			});
    	
    }
}
