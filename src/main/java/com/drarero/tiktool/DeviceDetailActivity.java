/*
 * Edits one device record or creates a new one, using the models Device class rather than the
 * sqlite table helper. The launching Intent picks the mode: with "isEdit" true, the id in the
 * "Device" extra is looked up and fillData copies that record into the form; otherwise the form
 * starts empty. Saving, from the toolbar menu or the options menu, first requires a non-empty
 * name, then saveState writes the form back. Edits update the loaded record; a new record is
 * allowed freely only when no devices exist yet, and beyond that only while the "In-App" flag
 * "Unlimited" set by ActivityStore is true. Each successful save sets RESULT_OK and finishes.
 */
package com.drarero.tiktool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.drarero.models.Device;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DeviceDetailActivity extends ActionBarActivity  {
    private Uri deviceUri;
    private EditText mNameText;
    private EditText mAddressText;
    private EditText mPortText;
    private EditText mUsernameText;
    private EditText mPasswordText;
    private EditText mCommentsText;
    private EditText mLocationText;
    private Switch mSSLSwitch;
    private Switch mPortKnockingSwitch;
    private EditText mPortKnockingPortText;
    private Button mSaveButton;

    private Boolean isEdit;
    private Device device;
    /**
     * Id read from the "Device" extra; it is 0 when the extra is absent.
     */
    private Long info;
    /**
     * 1 when the SSL switch is on and 0 when off, saved on the device as a string.
     */
    private int secureSSl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_details_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar, its back arrow and its save menu are set up only if the layout contains a
        // toolbar view.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_save:
                            // TextUtils.isEmpty treats only a zero-length string as empty, so a
                            // name made of spaces still passes to saveState.
                            if (TextUtils.isEmpty(mNameText.getText().toString())) {
                                Toast.makeText(DeviceDetailActivity.this, "Please maintain a summary", Toast.LENGTH_LONG).show();
                            } else {
                                saveState();
                            }
                            break;
                    }
                    return true;
                }
            });
            toolbar.inflateMenu(R.menu.menu_edit_devices);
        }

        mNameText = (EditText) findViewById(R.id.name);
        mAddressText = (EditText) findViewById(R.id.address);
        mPortText = (EditText) findViewById(R.id.port);
        mUsernameText = (EditText) findViewById(R.id.username);
        mPasswordText = (EditText) findViewById(R.id.password);
        mCommentsText = (EditText) findViewById(R.id.comments);
        mLocationText = (EditText) findViewById(R.id.location);
        mSSLSwitch = (Switch) findViewById(R.id.switch_ssl);
        mPortKnockingSwitch = (Switch) findViewById(R.id.port_knocking);
        mPortKnockingPortText = (EditText) findViewById(R.id.port_knocking_port);

        mSSLSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Toggling SSL overwrites the port with 8729 when on and 8728 when off, replacing
                // any custom port typed before the toggle.
                if (isChecked)
                    mPortText.setText("8729");
                else
                    mPortText.setText("8728");
            }
        });

        Intent intent = getIntent();
        // Without the extra, isEdit is false and the activity creates a new device instead of
        // loading one.
        isEdit = intent.getBooleanExtra("isEdit", false);
        if (isEdit) {
            info = intent.getLongExtra("Device", 0);
            // Looks up the record by the id from the extra; fillData leaves the form empty if the
            // lookup yields null.
            device = Device.findById(Device.class, info);
            fillData(device);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads every field, turns both switches into 1 or 0, and stores those as strings alongside
     * the text fields.
     */
    private void saveState() {
        String name = mNameText.getText().toString();
        String address = mAddressText.getText().toString();
        String port = mPortText.getText().toString();
        String username = mUsernameText.getText().toString();
        String password = mPasswordText.getText().toString();
        String comments = mCommentsText.getText().toString();
        String location = mLocationText.getText().toString();
        if (mSSLSwitch.isChecked()) {
            secureSSl = 1;
        } else {
            secureSSl = 0;
        }
        int port_knocking;
        if (mPortKnockingSwitch.isChecked()) {
            port_knocking = 1;
        } else {
            port_knocking = 0;
        }
        String port_knocking_port = mPortKnockingPortText.getText().toString();

        // Only save if either name or address is available
        if (name.length() == 0 && address.length() == 0) {
            return;
        }

        // Edit mode changes the loaded object, so save updates that record instead of adding one,
        // and no device-count limit applies.
        if (isEdit) {
            device.setAddress(address);
            device.setComments(comments);
            device.setLocation(location);
            device.setName(name);
            device.setPassword(password);
            device.setPort(port);
            device.setPortKnockingPort(port_knocking_port);
            device.setPortKnocking(Integer.toString(port_knocking));
            device.setUsername(username);
            device.setSecureSSl(Integer.toString(secureSSl));
            device.save();

            setResult(RESULT_OK);
            finish();

        } else {
            // Creation time passed to the new record's constructor in both save paths below.
            Calendar cal = Calendar.getInstance();
            Date datecreate = cal.getTime();

            // Every stored device counts toward the limit, whichever screen created it.
            java.util.List<Device> deviceList = Device.listAll(Device.class);
            ArrayList<Device> list = (ArrayList<Device>) deviceList;

            getResources().getString(R.string.secure);
            SharedPreferences prefSecurePreferences = getSharedPreferences("In-App", 0);
            // Defaults to false when ActivityStore has never written the flag.
            Boolean buy = prefSecurePreferences.getBoolean("Unlimited", false);

            // With no devices, the first one saves without checking the flag; with one or more,
            // the flag must be true. Example: a free user who already has 1 device gets the dialog
            // below, while after a purchase or restore the next device saves at once.
            if (list.size() >= 1) {
                if (buy) {
                    Device newdevice = new Device(this,
                            name, address, port, username, password, comments, location, Integer.toString(port_knocking), port_knocking_port, datecreate, Integer.toString(secureSSl));
                    newdevice.save();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Free app");
                    alert.setMessage("with the free app version  you can only have 1 Mikrotik router in Tiktool, please buy  an in-app for add more routers.");
                    alert.setPositiveButton("Buy in App", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // The store is started without a result request, so after buying the
                            // user comes back to this unsaved form and must save again.
                            startActivity(new Intent(DeviceDetailActivity.this, ActivityStore.class));
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Cancel finishes without setResult, so the caller receives
                            // RESULT_CANCELED and the typed data is dropped.
                            finish();
                        }
                    });
                    alert.show();
                }
            } else {
                Device newdevice = new Device(this,
                        name, address, port, username, password, comments, location, Integer.toString(port_knocking), port_knocking_port, datecreate, Integer.toString(secureSSl));
                newdevice.save();
                setResult(RESULT_OK);
                finish();
            }


        }
    }


    private void fillData(Device device) {
        if (device != null) {
            mNameText.setText(device.getName());
            mAddressText.setText(device.getAddress());
            mUsernameText.setText(device.getUsername());
            mPasswordText.setText(device.getPassword());
            mCommentsText.setText(device.getComments());
            mLocationText.setText(device.getLocation());
            mPortKnockingPortText.setText(device.getPortKnockingPort());
            // Any integer other than 1 leaves SSL off.
            int key = Integer.parseInt(device.getSecureSSl());
            if (key == 1) {
                mSSLSwitch.setChecked(true);
            } else {
                mSSLSwitch.setChecked(false);
            }
            // After the switch, whose listener sets the default port.
            mPortText.setText(device.getPort());
            // Starts at 0, so a stored value that fails to parse as an integer simply leaves port
            // knocking off.
            int knock = 0;

            try {
                knock = Integer.parseInt(device.getPortKnocking());
            } catch (Exception e) {

            }

            if (knock == 1) {
                mPortKnockingSwitch.setChecked(true);
            } else {
                mPortKnockingSwitch.setChecked(false);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the same menu the toolbar uses; the save item's listener repeats the toolbar's
        // empty-name check, so both routes save the same way.
        getMenuInflater().inflate(R.menu.menu_edit_devices, menu);
        MenuItem saveItem = menu.findItem(R.id.action_save);
        saveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (TextUtils.isEmpty(mNameText.getText().toString())) {
                    Toast.makeText(DeviceDetailActivity.this, "Please maintain a summary", Toast.LENGTH_LONG).show();
                } else {
                    saveState();
                }
                return true;
            }
        });

        // Return true to display menu
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same analytics start and stop pairing as the other screens, reporting while this form is
        // visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
