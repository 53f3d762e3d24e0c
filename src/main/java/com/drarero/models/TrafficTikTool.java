/*
 * Keeps the latest per-second traffic readings for one device and tells Observers when they
 * change. sendcommand runs a command on the device's ApiConnection from an AsyncTask, and the
 * listener parses eight rate values from each result map into the public fields before notifying
 * observers. getCounts reads a field by numeric id. cancel stops the running command using the tag
 * saved when it started, so sendcommand must run first.
 */
package com.drarero.models;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;

import libAPI.KeyParser;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.MikrotikApiException;
import me.legrange.mikrotik.ResultListener;

public class TrafficTikTool extends Observable {

    public float rxRate = 0;
    public float txRate = 0;

    public float rxPacketsRate = 0;
    public float txPacketsRate = 0;

    public float rxDropped = 0;
    public float txDropped = 0;

    public float rxErrors = 0;
    public float txErrors = 0;

    public float rxTotalBytes = 0;
    public float txTotalBytes = 0;

    public float rxTotalPackets = 0;
    public float txTotalPackets = 0;
    private static TrafficTikTool instance = null;
    private static Context context;

    Device device;
    /**
     * Set by the background task from con.execute and read by cancel. It stays null until a
     * command has started, and each new sendcommand overwrites it.
     */
    private String tag;

    ApiConnection con;

    public TrafficTikTool(Device devices, Context ctx) {
        device = devices;
        // The connection reference is copied once, so a later change to devices.con is not seen
        // here.
        con = devices.con;

    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Clone is not allowed.");
    }

    /**
     * setChanged is required because Observable.notifyObservers does nothing unless the changed
     * flag is set; the call then clears it.
     */
    private void triggerObservers() {
        setChanged();
        notifyObservers();
    }

    /**
     * get values of the traffic rates
     *
     * @param id type of value
     * @return counted value
     */
    public float getCounts(int id) {
        // Receive ids run 1 to 6 and the matching transmit id is six higher: getCounts(1) returns
        // rxRate and getCounts(7) returns txRate. Any other id returns 0.
        float ret = 0;
        switch (id) {
            case 1:
                ret = rxRate;
                break;
            case 7:
                ret = txRate;
                break;
            case 2:
                ret = rxPacketsRate;
                break;
            case 8:
                ret = txPacketsRate;
                break;
            case 3:
                ret = rxDropped;
                break;
            case 9:
                ret = txDropped;
                break;
            case 4:
                ret = rxErrors;
                break;
            case 10:
                ret = txErrors;
                break;
            case 5:
                ret = rxTotalBytes;
                break;
            case 6:
                ret = rxTotalPackets;
                break;
            case 11:
                ret = txTotalBytes;
                break;
            case 12:
                ret = txTotalPackets;
                break;
        }

        return ret;
    }

    public void sendcommand(String command) {
        // Wrapped in a one-element array because AsyncTask passes its parameters as varargs;
        // doInBackground reads only the first.
        String[] co = {command};
        DataTrafficReceiverAsync receiverAsync = new DataTrafficReceiverAsync();
        receiverAsync.execute(co);
    }

    public String cancel() {
        // con.cancel runs on a new thread so the caller is not blocked. "Cancel" is returned at
        // once, before the cancel has finished, and failures are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    con.cancel(tag);
                } catch (MikrotikApiException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return "Cancel";
    }

    public class DataTrafficReceiverAsync extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... aConn) {
            try {
                // The tag returned here is what cancel later passes to con.cancel, and results
                // arrive through receive.
                tag = con.execute(aConn[0], new ResultListener() {
                    @Override
                    public void receive(Map<String, String> result) {

                        KeyParser kp = new KeyParser();
                        kp.setKeyMap(result);
                        try {
                            // Any exception while reading or parsing, such as a missing or
                            // non-numeric value, sets that field to 0 instead of keeping the old
                            // reading. For example, "1500" for rx-bits-per-second gives rxRate
                            // 1500.0.
                            rxDropped = Float.parseFloat(kp.getValue("rx-drops-per-second"));
                        } catch (Exception e) {
                            rxDropped = 0;
                        }
                        try {
                            rxErrors = Float.parseFloat(kp.getValue("rx-errors-per-second"));

                        } catch (Exception e) {
                            rxErrors = 0;
                        }
                        try {
                            rxPacketsRate = Float.parseFloat(kp.getValue("rx-packets-per-second"));
                        } catch (Exception e) {
                            rxPacketsRate = 0;
                        }
                        try {
                            rxRate = Float.parseFloat(kp.getValue("rx-bits-per-second"));

                        } catch (Exception e) {
                            rxRate = 0;
                        }
                        try {
                            txDropped = Float.parseFloat(kp.getValue("tx-drops-per-second"));
                        } catch (Exception e) {
                            txDropped = 0;
                        }
                        try {
                            txErrors = Float.parseFloat(kp.getValue("tx-errors-per-second"));

                        } catch (Exception e) {
                            txErrors = 0;
                        }
                        try {
                            txPacketsRate = Float.parseFloat(kp.getValue("tx-packets-per-second"));
                        } catch (Exception e) {
                            txPacketsRate = 0;
                        }
                        try {
                            txRate = Float.parseFloat(kp.getValue("tx-bits-per-second"));

                        } catch (Exception e) {
                            txRate = 0;
                        }

                        // Observers are notified once per result, after all eight fields have been
                        // written.
                        triggerObservers();
                    }

                    // Stream errors and completion are ignored, so observers get no signal when
                    // updates stop.
                    @Override
                    public void error(MikrotikApiException ex) {
                    }

                    @Override
                    public void completed() {
                    }
                });

            } catch (MikrotikApiException e) {
                e.printStackTrace();
            }
            // Nothing reads the task result; updates reach callers only through the observers.
            return null;
        }

    }

}
