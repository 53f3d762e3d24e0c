/*
 * Builds the editing view for one kind of value, picked by the integer type, and reports the
 * screen to Google Analytics while it is visible. The caller sets type, device and params first.
 * onCreateView reads type to pick a layout. onSaveInstanceState writes type and params to the
 * bundle, and onCreateView reads them back after recreation. Only the boolean case sets up its
 * widget.
 */
package com.drarero.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drarero.models.Device;
import com.drarero.tiktool.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one editor layout chosen by type. Type, device and params are plain fields rather than
 * arguments, so they must be set before the fragment is added. Type and params are kept when the
 * system recreates the fragment.
 */
public class FragmentEdit extends Fragment{

    /**
     * Values for type; onCreateView switches on them, so any other value falls to the default
     * branch.
     */
    public static final int BOOLEANEDIT = 0;
    public static final int TEXTVIEWEDIT = 1;
    public static final int TEXTFIELDEDIT = 2;
    public static final int COMBOEDIT = 3;
    public static final int CHECKEDIT = 4;
    int type;
    Device device;
    /**
     * Saved as text under "params". A null value is saved as the word null, which the JSONObject
     * constructor rejects on restore, so the exception is printed and the field stays unset.
     */
    JSONObject actionEditParams;

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public Device getDevice() {
        return device;
    }
    public void setDevice(Device device) {
        this.device = device;
    }
    public JSONObject getParams() {
        return actionEditParams;
    }
    public void setParams(JSONObject params) {
        this.actionEditParams = params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View textEditView = null;
        // Saved values replace whatever the setters put on the new instance; device is not in the
        // bundle, so it keeps its set value.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            try {
                actionEditParams = new JSONObject(savedInstanceState.getString("params"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Example: type 0 gives the switch layout, types 1 to 4 all inflate fragment_detail_list,
        // and 7 reaches the default branch, where the base Fragment returns no view.
        switch(this.type){
            case BOOLEANEDIT:
                textEditView = inflater.inflate(R.layout.fragment_edit_boolean, null);
                Switch switchControl = (Switch)textEditView.findViewById(R.id.swBoolean);

                // The labels are fixed strings; neither device nor params is read into the switch.
                switchControl.setTextOn("Hi");
                switchControl.setTextOff("No hi");
                break;
            case TEXTVIEWEDIT:
                textEditView = inflater.inflate(R.layout.fragment_detail_list, null);
                break;
            case TEXTFIELDEDIT:
                textEditView = inflater.inflate(R.layout.fragment_detail_list, null);
                break;

            case COMBOEDIT:
                textEditView = inflater.inflate(R.layout.fragment_detail_list, null);
                break;
            case CHECKEDIT:
                textEditView = inflater.inflate(R.layout.fragment_detail_list, null);
                break;
            default:
                textEditView =  super.onCreateView(inflater, container, savedInstanceState);
                break;
        }


        return textEditView;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putInt("type", type);
        outState.putString("params", String.valueOf(actionEditParams));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the screen name on the shared tracker, so the app view hit sent next is recorded
        // under it.
        Tracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set("&cd", "Fragmnet Edit");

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


}
