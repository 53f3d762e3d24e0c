/*
 * Lists the saved routers and lets the user add, edit, delete, ping or open each one, with a
 * one-router limit unless an unlimited purchase is recorded in preferences. onCreate wires the
 * toolbar and the bottom image buttons, reads the purchase flag and first-run flag from the
 * private "In-App" preferences, then calls fillData, which loads every Device record into the list
 * adapter. Add and edit screens are started with request code 1, and onActivityResult reloads the
 * list when they return RESULT_OK. WaitingPing probes each device's TCP port off the UI thread and
 * then refreshes the shared adapter.
 */
package com.drarero.tiktool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.drarero.Adapters.DevicesCustomAdapter;
import com.drarero.models.Device;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.JNCryptor;

/**
 * Each bottom image button carries one of the int tags below, and onClick switches on that tag to
 * choose its action.
 */
@SuppressLint("InflateParams")
public class DevicesActivity extends ActionBarActivity implements View.OnClickListener {

	private ListView list;
	/**
	 * Holds the same list object that the adapter displays, so removing an entry here and calling
	 * notifyDataSetChanged keeps the rows and the data aligned.
	 */
	ArrayList<Device> arrayDevices;

	private Context ctx = this;
	private static final int PING = 0;
	private static final int INFO = 1;
	private static final int HELP = 2;
	private static final int SETTINGS = 3;
	private static final int STORE = 4;

	private SharedPreferences prefs;
	private String prefName = "login_data";
	private String userDetails = "user_details";
	private DevicesCustomAdapter adapter;
	/**
	 * Set in onCreate and set again in onResume, which runs after it, so createDevice sees the
	 * value from the "Unlimited" key read in onResume.
	 */
	private boolean unlimited;
	String address;
	String username;
	String password;
	private EasyTracker easyTracker = null;
	ImageView btndoPing;
	ImageView btninfo;
	ImageView btnTienda;
	ImageView btnSettings;
	ImageView btnHelpApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices);

		list = (ListView) findViewById(R.id.list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		registerForContextMenu(list);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			// setElevation exists only from API 21, so older devices keep the flat toolbar.
			if (Build.VERSION.SDK_INT >= 21) {
				toolbar.setElevation(10);
			}
			toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
			// Both this toolbar listener and onCreateOptionsMenu send action_add to createDevice.
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.action_add:
						createDevice();
						break;

					default:
						break;
					}
					return true;
				}
			});
			toolbar.inflateMenu(R.menu.devices);

		}
		String securekey = getResources().getString(R.string.secure);

		final SharedPreferences prefSecurePreferences = getSharedPreferences("In-App",Context.MODE_PRIVATE);

		JNCryptor cryptor = new AES256JNCryptor();
		byte[] plaintext = "Unlimited".getBytes();
		String secure = getResources().getString(R.string.secure);

		// If encryption throws, unlimited keeps its field default of false until onResume sets it.
		try  { byte[] ciphertext = cryptor.encryptData(plaintext, securekey.toCharArray());
           
          unlimited = prefSecurePreferences.getBoolean(ciphertext.toString(),false);
       Log.w("Check", Boolean.toString(unlimited));

    } catch (CryptorException e) { e.printStackTrace(); } 
		Log.w("Check here", Boolean.toString(unlimited));

		easyTracker = EasyTracker.getInstance(this);
		btndoPing = (ImageView) findViewById(R.id.bntPing);
		btndoPing.setTag(PING);
		btndoPing.setOnClickListener(this);
		btninfo = (ImageView)findViewById(R.id.btnAbout);
		btninfo.setTag(INFO);
		btninfo.setOnClickListener(this);
		btnTienda = (ImageView)findViewById(R.id.btnStore);
		btnTienda.setTag(STORE);
		btnTienda.setOnClickListener(this);
		btnSettings = (ImageView)findViewById(R.id.btnSettings);
		btnSettings.setTag(SETTINGS);
		btnSettings.setOnClickListener(this);
		btnHelpApi= (ImageView)findViewById(R.id.btnApi);
		btnHelpApi.setTag(HELP);
		btnHelpApi.setOnClickListener(this);
		prefs = getSharedPreferences(prefName, 0);
		
		Boolean firsttime = prefSecurePreferences.getBoolean("Firsttime",true);
		int paddingMenu = getResources().getDimensionPixelSize(
				R.dimen.float_action_item_padding);
		// Both buttons below set Firsttime to false, but closing the dialog another way leaves it
		// true, so the notice shows again on the next launch.
		if (firsttime) {
			AlertDialog.Builder newUser = new AlertDialog.Builder(ctx);
			newUser.setTitle("Alert In-App");
			newUser.setMessage("If you bought the unlimited in-App "
					+ "please go to the section store. and "
					+ "Restore purchased");
			

				newUser.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences prefSecurePreferences = getSharedPreferences("In-App",Context.MODE_PRIVATE);
								prefSecurePreferences.edit().putBoolean("Firsttime",false).commit();
								dialog.dismiss();

							}
						});
				newUser.setPositiveButton("Go to Store Section",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences prefSecurePreferences = getSharedPreferences("In-App",Context.MODE_PRIVATE);
								prefSecurePreferences.edit().putBoolean("Firsttime",false).commit();
								dialog.dismiss();
								startActivity(new Intent(DevicesActivity.this,
										ActivityStore.class));
							}

						});
				newUser.show();
		}

		fillData();
	}

	/**
	 * Rebuilds the adapter from every stored Device each time, so it works both for the first load
	 * and for reloads after add or edit.
	 */
	private void fillData() {

		arrayDevices = (ArrayList<Device>) Device.listAll(Device.class);
		adapter = new DevicesCustomAdapter(this, arrayDevices);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Boolean startPing = sharedPrefs.getBoolean("doping", false);
		// The adapter already exists here, so the auto-ping task started by the "doping" setting
		// gets the same adapter that is attached just below.
		if (startPing) {
			DoPing();
		}
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Device device = arrayDevices.get(position);

				if (device != null) {
					address = device.getAddress();
					username = device.getUsername();
					password = device.getPassword();
				}

				// Only a device with a non-empty address opens the router screen; the id is passed
				// as the "Id" extra, which MikroTikWrapper reads with getLongExtra.
				if (device.getAddress() != null
						&& !device.getAddress().equals("")) {

					Intent i = new Intent(ctx, MikroTikWrapper.class);
					i.putExtra("Id", device.getId());
					startActivity(i);
				}
			}
		});

		// With no saved routers, a help dialog built from newuser_dialog explains how to start.
		if (arrayDevices.size() < 1) {
			View ln = getLayoutInflater()
					.inflate(R.layout.newuser_dialog, null);
			AlertDialog.Builder newUser = new AlertDialog.Builder(ctx);
			newUser.setTitle("Working With TikTool");
			newUser.setView(ln);

			newUser.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			newUser.show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.devices, menu);
		
		menu.findItem(R.id.action_add).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						createDevice();
						return true;
					}
				});
		return true;
	}

	
	/**
	 * Enforces the free limit by count: with 0 devices the detail screen always opens; with 1 or
	 * more it opens only when unlimited is true, so 1 saved router with unlimited false shows the
	 * purchase dialog instead.
	 */
	protected void createDevice() {
		if (arrayDevices.size() >= 1) {
			if (unlimited) {

				Intent i = new Intent(DevicesActivity.this, DeviceDetailActivity.class);
				startActivityForResult(i, 1);
			}else {

				AlertDialog.Builder alert = new AlertDialog.Builder(DevicesActivity.this);

				alert.setTitle("Free app");
				alert.setMessage("with the free app version  you can only have 1 Mikrotik router in Tiktool, please buy  an in-app for add more routers.");

				alert.setPositiveButton("Buy in App",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								startActivity(new Intent(DevicesActivity.this,
										ActivityStore.class));
							}
						});
				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

							}
						});
				alert.show();

			}

		}else{
			Intent i = new Intent(DevicesActivity.this, DeviceDetailActivity.class);
			startActivityForResult(i, 1);
		
		}

	}



	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info;
		// Get the info on which item was selected
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		final Device device = arrayDevices.get(info.position);

		menu.setHeaderTitle("Settings for " + device.getName());

		// Edit reuses DeviceDetailActivity with isEdit and the device id under request code 1, so
		// a RESULT_OK return reloads the list through onActivityResult.
		menu.add(0, info.position, 0, "Edit").setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						Intent i = new Intent(DevicesActivity.this,
								DeviceDetailActivity.class);
						i.putExtra("isEdit", true);
						i.putExtra("Device", device.getId());
						startActivityForResult(i, 1);

						return true;
					}
				});

		menu.add(0, DevicesActivity.PING, 0, "Delete")
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// The entry is removed from the in-memory list and the stored
								// record is deleted, so the row goes away without a full reload.
								arrayDevices.remove(info.position);
								device.delete();
								adapter.notifyDataSetChanged();
								return true;
							}
						});

	}

	@Override
	protected void onResume() {
		super.onResume();
		String secure = getResources().getString(R.string.secure);

		SharedPreferences prefSecurePreferences = getSharedPreferences("In-App", Context.MODE_PRIVATE);
		

		unlimited = prefSecurePreferences.getBoolean("Unlimited",false);
		 
	       Log.w("Check", Boolean.toString(unlimited));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used by every add and edit launch in this class.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				fillData();
			}
		}
	}

	/**
	 * The "pingInterval" setting is read as a string, defaulting to "1", and passed unchanged to
	 * each reachable Device's doPing.
	 */
	public void DoPing() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		String interval = sharedPrefs.getString("pingInterval", "1");
		WaitingPing waitingPing = new WaitingPing(arrayDevices, adapter,
				interval);
		waitingPing.execute();

	}

	private class WaitingPing extends AsyncTask<Void, Void, Void> {
		private String interval;
		private DevicesCustomAdapter targetAdapter;
		private ArrayList<Device> targetDevices;
		ProgressDialog pDialog;

		public WaitingPing(ArrayList<Device> array, DevicesCustomAdapter adapt,
				String interv) {
			pDialog = new ProgressDialog(DevicesActivity.this);
			targetAdapter = adapt;
			targetDevices = array;
			interval = interv;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Probes one device at a time, so each unreachable router can hold the loop for up to
			// the 3000 ms connect timeout; three offline routers mean about 9 s of connect waits
			// behind a spinner that cannot be cancelled.
			for (int i = 0; i < targetDevices.size(); i++) {
				boolean reachable = false;
				String ip = targetDevices.get(i).getAddress();
				String sport = targetDevices.get(i).getPort();
				// parseInt runs outside the try, so a port that is not numeric throws out of
				// doInBackground instead of marking the device unreachable.
				int port = Integer.parseInt(sport);
				try {

					SocketAddress sockaddr = new InetSocketAddress(ip, port);
					Socket sock = new Socket();
					int timeoutMs = 3000;
					sock.connect(sockaddr, timeoutMs);
					reachable = true;
					sock.close();

				} catch (Exception e) {

				}

				// Only a device whose TCP connect succeeded gets a full doPing; every other device
				// is flagged with setIsReachable(2).
				if (reachable) {
					targetDevices.get(i).doPing(interval, targetAdapter);
				} else {
					targetDevices.get(i).setIsReachable(2);
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// The rows are refreshed once, on the UI thread, after every device has been probed.
			targetAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog.setMessage("Pinging Devices");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is unboxed to an int, so this handler expects only views tagged in onCreate with
		// one of the five constants.
		int key = (Integer) v.getTag();
		switch (key) {
		case PING:
			DoPing();
			break;

		case INFO:
			// INFO and HELP also send an analytics event before opening their screens.
			easyTracker.send(MapBuilder.createEvent("Buttons", "Exampleco info",
					"About de exampleco", new Long(1)).build());

			Intent intentAbout = new Intent(ctx, AboutActivity.class);
			startActivity(intentAbout);
			break;

		case HELP:
			easyTracker.send(MapBuilder.createEvent("Buttons", "Tiktool Help",
					"TikTool Help", new Long(1)).build());
			startActivity(new Intent(this, HelpTiktoolActivity.class));
			break;

		case SETTINGS:
			 
			startActivity(new Intent(this, SettingTiktool.class));
			break;
		case STORE:
			startActivity(new Intent(this, ActivityStore.class));
			break;
		default:
			break;
		}
		

	}

	/**
	 * The clicked view's tag must hold the row position as an Integer; the chosen dialog index
	 * maps to the items array, with 0 for Edit and 1 for Delete.
	 */
	public void myClickHandler(View v) {

		final int position = (Integer) v.getTag();
		final Device device = arrayDevices.get(position);
		final AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);

		final CharSequence[] items = {
				"Edit","Delete"

		};
		

		builder1.setTitle("Settings for " + device.getName());
		builder1.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case 0:
			Intent i = new Intent(DevicesActivity.this,
					DeviceDetailActivity.class);
			i.putExtra("isEdit", true);
			i.putExtra("Device", device.getId());
			startActivityForResult(i, 1);
				break;
			case 1:
			arrayDevices.remove(position);
			device.delete();
			adapter.notifyDataSetChanged();
				break;
			}
		
		}
	});
			builder1.show();

	}

	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop report this screen's visible period to the
		// analytics tracker.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
	  super.onStop();
	 EasyTracker.getInstance(this).activityStop(this);
	}
}
