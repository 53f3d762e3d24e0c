/*
 * Binds a list of Device objects to rows inflated from device_row, showing name, address:port and
 * username plus a status icon chosen from the device's reachability code. getView inflates a row
 * only when no recycled view is given, caches its child views in a ViewHolder stored as the row's
 * tag, and then rebinds every field from the item at that position. The list passed in is kept by
 * reference, so getCount and getItem reflect later changes to it once the list view refreshes.
 */
package com.drarero.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarero.models.Device;
import com.drarero.tiktool.R;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

public class DevicesCustomAdapter extends BaseAdapter {
    protected Context ctx ;
    protected ArrayList<Device> items;
    public DevicesCustomAdapter(Context context, ArrayList<Device> items) {
        this.items=items;


        this.ctx=context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so after the list changes order an id points at a different
        // device.
        return position;
    }

    /**
     * Holds a row's child views so recycled rows skip findViewById; one instance lives in each
     * inflated row's tag.
     */
    static class ViewHolder {
        public CircularImageView imageView;
        public TextView textView;
        public TextView tvIp;
        public TextView tvUser;
        public ImageView imgOptions;

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         View cell = convertView;
        ViewHolder viewholder=null;
        if(cell==null)

        {


            LayoutInflater inf = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = inf.inflate(R.layout.device_row, null);
            viewholder=new ViewHolder();
            viewholder.imageView=(CircularImageView)cell.findViewById(R.id.icon);
            viewholder.textView=(TextView) cell.findViewById(R.id.label);
            viewholder.tvIp=(TextView) cell.findViewById(R.id.tvip);
            viewholder.tvUser=(TextView) cell.findViewById(R.id.tvusername);
            viewholder.imgOptions=(ImageView) cell.findViewById(R.id.imgAction);
            cell.setTag(viewholder);
        }
        else{

            // A recycled row already carries the holder that was attached when it was inflated, so
            // the cast is to the same class.
            viewholder=(ViewHolder)cell.getTag();
        }
        final Device object=this.items.get(position);

        if (object!=null) {

            viewholder.textView.setText(object.getName());
            // For a device with address "router" and port 8728 this shows "router:8728".
            viewholder.tvIp.setText(object.getAddress()+":"+object.getPort());
            viewholder.tvUser.setText(object.getUsername());

            // The tag is rewritten on each bind because a recycled icon still holds the position
            // of the row it last showed.
            viewholder.imgOptions.setTag(position);
            String mDrawableName;
            // 0 = unknown, 1 = connected, 2 = disconnected
            switch(object.getIsReachable()) {
                case 0:
                    mDrawableName = "unknown";
                    String resourcename="com.drarero.tiktool:drawable/"+mDrawableName;
                    // The drawable is looked up by its full "package:drawable/name" string at run
                    // time rather than by an R constant.
                    int resourceId = this.ctx.getResources().getIdentifier(resourcename, null, null);
                    viewholder.imageView.setBackgroundResource(resourceId);
                    break;
                case 1:
                    mDrawableName = "conected";
                    resourcename="com.drarero.tiktool:drawable/"+mDrawableName;
                    resourceId = this.ctx.getResources().getIdentifier(resourcename, null, null);
                    viewholder.imageView.setBackgroundResource(resourceId);
                    break;
                case 2:
                    mDrawableName = "disconected";
                    resourcename="com.drarero.tiktool:drawable/"+mDrawableName;
                    resourceId = this.ctx.getResources().getIdentifier(resourcename, null, null);
                    viewholder.imageView.setBackgroundResource(resourceId);
                    break;

            }
        }
        return cell;
    }

}
