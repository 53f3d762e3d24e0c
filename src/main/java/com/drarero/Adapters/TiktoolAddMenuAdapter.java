/*
 * Shows a list of AddMenuItem entries as single text rows from menu_list_row, inflating a row only
 * when no recycled view is given and keeping its label in a ViewHolder stored as the row's tag.
 */
package com.drarero.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarero.models.AddMenuItem;
import com.drarero.tiktool.R;

import java.util.ArrayList;

public class TiktoolAddMenuAdapter extends BaseAdapter {
    protected Context ctx;
    protected ArrayList<AddMenuItem> items;
    public TiktoolAddMenuAdapter(Context context, ArrayList<AddMenuItem> items) {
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
        // The id is the position, so it does not follow an item if the list is reordered.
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
        AddMenuItem object=this.items.get(position);

        // A null entry skips the text update, so a recycled row keeps the label it last had.
        if (object!=null){
            String name=object.getName();
            viewholder.textView.setText(name);
        }
        return cell;
    }

}
