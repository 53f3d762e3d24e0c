/*
 * Shows MenuItem names in menu_list_row text rows, colouring each label by the item's optional hex
 * colour and using black when none is set; row views are reused through a ViewHolder kept in each
 * row's tag.
 */
package com.drarero.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarero.models.MenuItem;
import com.drarero.tiktool.R;

import java.util.ArrayList;

public class TiktoolMenuAdapter extends BaseAdapter {
    protected Context ctx;
    protected ArrayList<MenuItem> items;
    public TiktoolMenuAdapter(Context context, ArrayList<MenuItem> items) {
        this.items = items;
        ctx = context;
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
        // Ids are positions, so they do not stay with an item if the list is reordered.
        return position;
    }

    static class ViewHolder {
        public TextView textView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        ViewHolder viewholder=null;
        if (cell == null)

        {

            LayoutInflater inf = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell=inf.inflate(R.layout.menu_list_row, null);
            viewholder=new ViewHolder();
            viewholder.textView=(TextView) cell.findViewById(R.id.label);
            cell.setTag(viewholder);
        }
        else{
            viewholder=(ViewHolder)cell.getTag();
        }
        MenuItem object=this.items.get(position);

        if (object!=null){
            String name=object.getName();
            String colname=object.getNameColor();
            // The colour is stored without the "#": "FF0000" becomes "#FF0000" (red), and an
            // eight-digit value also carries alpha. Color.parseColor throws
            // IllegalArgumentException for any text it cannot parse.
            if(colname!=null){
                viewholder.textView.setTextColor(Color.parseColor("#"+colname));
            }else{
                // Setting black explicitly matters because a recycled row may still have the
                // colour of the item it last showed.
                viewholder.textView.setTextColor(ctx.getResources().getColor(android.R.color.black));

            }
            viewholder.textView.setText(name);
        }
        return cell;
    }

}
