/*
 * Opens a connection and login to one stored router, then shows a menu fragment built from a
 * bundled JSON asset. onCreate finds the Device by the "Id" extra and starts AsynSetConnection,
 * which logs in off the UI thread; on success it installs FragmentMenu and sets fm, and on failure
 * it shows a message and finishes. The back key either disconnects and finishes, or cancels the
 * traffic fragment's work and pops the back stack.
 */
package com.drarero.tiktool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.drarero.fragments.FragmentMenu;
import com.drarero.fragments.FragmentTraffic;
import com.drarero.models.Device;

import java.io.IOException;
import java.io.InputStream;

public class MikroTikWrapper extends ActionBarActivity {

	Context ctx = this;
	/**
	 * Set only in AsynSetConnection.onPostExecute after a successful login; onBackPressed reads
	 * it.
	 */
	FragmentManager fm;
	/**
	 * Read with default 0 when the "Id" extra is missing.
	 */
	Long deviceid;
	public Device device;
	Handler mhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrapper);

		
		deviceid = getIntent().getLongExtra("Id", 0);
		device = Device.findById(Device.class, deviceid);
		new AsynSetConnection().execute("");

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

 
	/**
	 * Sizes the buffer from available() and decodes the bytes with the platform default charset.
	 */
	public static String AssetJSONFile(String filename, Context context)
			throws IOException {
		AssetManager manager = context.getAssets();
		InputStream file = manager.open(filename);
		byte[] formArray = new byte[file.available()];
		file.read(formArray);
		file.close();
		return new String(formArray);

	}

	@Override
	public void onBackPressed() {
		// An empty back stack means the menu is the top screen, so leaving it disconnects first
		// and AsynDisConnection finishes the activity.
		if (fm.getBackStackEntryCount() == 0) {
			new AsynDisConnection().execute("");
		}

		FragmentTraffic tempFragment =  (FragmentTraffic) fm.findFragmentByTag("Traffic");
		// When a fragment tagged "Traffic" exists, its cancel work runs in the background and the
		// stack is popped afterwards instead of the default back action.
		if (tempFragment != null) {
			Log.w("SI es traffi", "SI");
			new AsynDiscancel(tempFragment).execute("");
			
		}else{
			super.onBackPressed();
	}
	}

	private class AsynDisConnection extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			device.disconnect();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			finish();
 
		}

	}
	private class AsynDiscancel  extends AsyncTask<String, Void, Boolean> {
       FragmentTraffic ftraffic;
		
       public AsynDiscancel(FragmentTraffic traffic) {
    	ftraffic = traffic;
    	
    }
    	   
		@Override
		protected Boolean doInBackground(String... params) {

			
			return ftraffic.cancelTraffic();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			 fm.popBackStack();
		}

	}


	private class AsynSetConnection extends AsyncTask<String, Void, Boolean> {
		ProgressDialog pDialog = new ProgressDialog(MikroTikWrapper.this);

		@Override
		protected Boolean doInBackground(String... params) {

		// Runs the login on a worker thread with the stored address, username, password and port;
		// the returned Boolean decides the branch in onPostExecute.
		return device.setConnNewApi(device.getAddress(),
					device.getUsername(), device.getPassword(),
					device.getPort(), getApplicationContext());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog.setMessage("Connecting...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			String menuobjet = "";
			if (result) {
				Toast.makeText(
						getApplicationContext(),
						"Successfully logged in to "
								+ device.getAddress(),
						Toast.LENGTH_LONG).show();

				try {
					menuobjet = AssetJSONFile("TikToolMenu.json", ctx);

				} catch (IOException e) {
					e.printStackTrace();
				}

				// An IOException leaves menuobjet as the empty string, which is still passed to
				// the menu fragment.
				FragmentMenu fragmenu = new FragmentMenu().newInstance(menuobjet);
				fragmenu.setDevice(device);
				fm = getSupportFragmentManager();
				fm.beginTransaction()
						.replace(R.id.content_frame, fragmenu)
						.commit();
				
			}else{
				// The toast texts tie code 5 to a failed connection and code 6 to a failed login;
				// any other code finishes without a message.
				switch (device.ERRORTYPE) {

				case 5:
					Toast.makeText(
							getApplicationContext(),
							"Failed to connect  to "
									+ device.getAddress() + " Dont Forget to enable Api and Verify your Firewall rules  ",
							Toast.LENGTH_LONG).show();
					break;

				case 6:
					Toast.makeText(
							getApplicationContext(),
							"Failed to log in to "
									+ device.getAddress() + " Verify Your Usernames and Password",
							Toast.LENGTH_SHORT).show();
					break;

				default:
				}
				finish();
			}
			pDialog.dismiss();
		}

	}
}
