/*
 * Shows a menu described by a JSON string with a "name" and an "items" array, and turns taps on
 * its entries into navigation, dialogs, browser launches or commands sent to a device. The JSON
 * comes in through the arguments bundle built by newInstance. onCreate parses it once into
 * MenuItem objects, and those back the list adapter built in onCreateView. The caller sets the
 * device field; it is handed to each fragment pushed on the back stack and used by the two
 * background tasks. Submenus load their JSON from app assets and reuse this class, so menus nest.
 */
package com.drarero.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drarero.Adapters.TiktoolMenuAdapter;
import com.drarero.models.ActionAddParameters;
import com.drarero.models.ActionParameters;
import com.drarero.models.Device;
import com.drarero.models.MenuItem;
import com.drarero.tiktool.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMenu extends Fragment {

    /**
     * Adapter and list share arrayitems, so list positions index straight into it.
     */
    TiktoolMenuAdapter adapter;
    ArrayList<MenuItem> arrayitems;
    String stringJSon;
    JSONObject menuObject;
    JSONArray jsonItems;
    /**
     * This is an instance method, so callers first build a throwaway FragmentMenu. The JSON goes
     * into arguments, which the system keeps across recreation; device is only a field and does
     * not survive it.
     */
    public FragmentMenu newInstance(String stringJSon){
        FragmentMenu fragment = new FragmentMenu();
        Bundle bnd = new Bundle(2);
        bnd.putString("StringJSon", stringJSon);
        fragment.setArguments(bnd);
        return fragment;
    }


    /**
     * Must be set before any tap, since every branch and both tasks read it.
     */
    Device device;

    public Device getDevice() {
        return device;
    }
    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrayitems = new ArrayList<MenuItem>();
        setHasOptionsMenu(true);
        // The key must match the one newInstance writes; a fragment made without newInstance has
        // no arguments.
        stringJSon = getArguments().getString("StringJSon");

        // Both parse steps fall back to empty defaults, so bad or missing JSON gives an empty menu
        // instead of a crash.
        menuObject = new JSONObject();
        try {
            menuObject = new JSONObject(stringJSon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonItems = new JSONArray();
        try {
            jsonItems = menuObject.getJSONArray("items");
        } catch (JSONException e) {
            e.printStackTrace();
        } for(int i = 0; i<jsonItems.length();i++) {
            // An entry that fails to read still becomes a MenuItem, built from an empty object, so
            // item indices stay matched to positions.
            JSONObject itemObject = new JSONObject();
            try {
                itemObject =  jsonItems.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MenuItem item = new MenuItem(itemObject);
            arrayitems.add(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_list, null);

        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        // The layout may have no toolbar; then title, back navigation and the logout item are set
        // up only through the options menu.
        if(toolbar != null){
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            toolbar.setNavigationIcon (R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();

                }
            });
            // The title comes from the JSON "name", or stays empty if it is absent.
            String sTitle  = "";
            try {
                sTitle  = menuObject.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            toolbar.setTitle(sTitle);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_logout:
                            // The disconnect task ignores its argument.
                            String command = "";
                            AsynDisConnection asynCommand = new AsynDisConnection();
                            asynCommand.execute(command);
                            return true;
                        // Here home is only consumed, while onOptionsItemSelected also goes back.
                        case android.R.id.home:
                            return true;
                    }
                    return false;

                }

            });

            toolbar.inflateMenu(R.menu.menu_menu);
        }

        ListView list = (ListView)view.findViewById(R.id.list);
        adapter = new TiktoolMenuAdapter(getActivity(), arrayitems);
        list.setAdapter(adapter);
        AdapterView.OnItemClickListener itemlist = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                final MenuItem menuItem;
                String action;
                // Stored in the field so that each branch below can commit a transaction.
                fm = getActivity().getSupportFragmentManager();
                menuItem = arrayitems.get(position);
                action = menuItem.getAction();
                // The checks are separate ifs, so one action string can fire more than one branch.
                // For example, "menu list" would push a submenu and then a list fragment. Only
                // "command" and "command Line Tool" need an exact match.
                if(action != null){

                    if(action.contains("menu")){
                        String file = menuItem.getActionParameters().getFile();
                        // Assets are stored as JSON, so a name such as "tools.plist" becomes
                        // "tools.json".
                        file = file.replace(".plist", ".json");

                        String menuobjet = "";
                        try {
                            // If the read fails, an empty string reaches the child, whose parse
                            // then yields an empty menu.
                            menuobjet = AssetJSONFile(file, getActivity());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        FragmentMenu frag = new FragmentMenu().newInstance(menuobjet);
                        frag.setDevice(device);
                        // Added to the back stack so that back returns to this menu.
                        fm.beginTransaction().replace(R.id.content_frame, frag).addToBackStack(null).commit();
                    }
                    if(action.contains("list")){
                        ActionParameters params = menuItem.getActionParameters();
                        ActionAddParameters addParams = menuItem.getActionAddparameters();
                        String actionAdd = menuItem.getActionAdd();
                        // FragmentList is configured only through setters, with the item's
                        // parameters and add-action.
                        FragmentList flist = new FragmentList();
                        flist.setDevice(device);
                        flist.setParams(params);
                        flist.setAddParams(addParams);
                        flist.setActionAdd(actionAdd);
                        fm.beginTransaction().replace(R.id.content_frame, flist).addToBackStack(null).commit();

                    }
                    if(action.equals("command")){
                        // Asks for confirmation before sending; the message is the item's alert
                        // text.
                        AlertDialog.Builder alertBuilder = new  AlertDialog.Builder(getActivity());
                        alertBuilder.setTitle(menuItem.getName());
                        alertBuilder.setMessage(menuItem.getActionParameters().getAlert());
                        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The command is read when Ok is pressed and sent on a background
                                // thread.
                                String command = menuItem.getActionParameters().getCommand();
                                String[] param = {command};

                                AsynSendCommand asyCommand = new AsynSendCommand();
                                asyCommand.execute(param);
                            }
                        });

                        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertBuilder.show();
                    }

                    if(action.equals("command Line Tool")){
                        // Only an information dialog; nothing is sent.
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("Watting for the command line");
                        alert.setMessage("In upcoming version we release a Command line Tool");
                        alert.show();
                    }
                    if(action.contains("url")){
                        // Opens the item's URL in whatever app handles ACTION_VIEW for it.
                        String url = menuItem.getActionParameters().getUrl();

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);


                    }
                    if(action.contains("commandLineTool")){}
                    if(action.contains("detail") ){

                        String command = menuItem.getActionParameters().getCommand();


                            // The detail screen gets the item's parameters, asset file,
                            // configuration, command and name. Its remaining flags are set to null
                            // or false for a menu entry.
                            FragmentDetail fDetail = new FragmentDetail();
                            fDetail.setDevice(device);
                            fDetail.setListparams(menuItem.getActionParameters());

                            String file = menuItem.getActionParameters().getFile();
                            // Same .plist to .json renaming as for submenus.
                            file = file.replace(".plist", ".json");

                            fDetail.setFile(file);

                            fDetail.setConfiguration(menuItem.getActionParameters().getConfiguration());
                            fDetail.setKp(null);
                            fDetail.setCommand(command);
                            fDetail.setTitle(menuItem.getName());
                            fDetail.setIsFromItem(false);
                            fDetail.setIsStatus(false);
                            fm.beginTransaction().replace(R.id.content_frame, fDetail).addToBackStack(null).commit();

                        }

                };
            }
        };

        list.setOnItemClickListener(itemlist);


        return view;
    }

    /**
     * Reads a whole asset into memory. The buffer is sized by available() and filled by one read,
     * and the bytes are decoded with the platform default charset. IOException propagates to the
     * caller.
     */
    public static String AssetJSONFile (String filename, Context context) throws IOException {
        AssetManager manager = context.getAssets();

        InputStream file = manager.open(filename);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();

        return new String(formArray);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Same menu resource as the toolbar's, used when the options menu is shown instead.
        inflater.inflate(R.menu.menu_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /***
     * When the selected item is from the Top menu
     * */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_logout:
                String command = "";
                AsynDisConnection asynCommand = new AsynDisConnection();
                asynCommand.execute(command);
                return true;
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            default:
                break;
        }

        return false;
    }

    /**
     * Sends one command through the device on a background thread; onPostExecute does nothing with
     * the result.
     */
    private class AsynSendCommand extends AsyncTask<String, Void, List<Map<String, String>>> {
        @Override
        protected List<Map<String, String>> doInBackground(String... params) {
            // Only the first parameter is used.
            return device.sendComandnewApi(params[0], getActivity());
        }
        @Override
        protected void onPostExecute(List<Map<String, String>> result) {
            super.onPostExecute(result);
        }
    }

    public String title;
    /**
     * Disconnects the device off the UI thread, then closes the host activity.
     */
    private class AsynDisConnection extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... arg0) {
            device.disconnect();
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the disconnect returns, so the activity closes only
            // after that.
            getActivity().finish();
        }
    }
    /**
     * Assigned on each list tap, before use.
     */
    FragmentManager fm;



    @Override
    public void onStart() {
        super.onStart();
        Tracker easyTracker = EasyTracker.getInstance(getActivity());
        // Screen name for the app view hit sent next.
        easyTracker.set("&cd", "Fragmnet Menu");

        // The following call sends a screen view
        easyTracker.send(MapBuilder.createAppView().build());
        // Paired with activityStop in onStop.
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    /**
     * The toolbar title comes from the JSON, not from this field.
     */
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
