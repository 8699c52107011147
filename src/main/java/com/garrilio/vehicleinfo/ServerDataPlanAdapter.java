/*
 * Feeds a list view with licence rows from a list of DLTypesData, inflating one data_desc view per
 * entry that shows the licence type and the issue date. getView reuses recycled views through a
 * ViewHolder stored in the view's tag and writes the trimmed raw values. It then replaces the date
 * text with a day-month-year form when the date parses. Failures in the constructor or in getView
 * are printed and swallowed rather than thrown.
 */
package com.garrilio.vehicleinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrilio.vehicleinfo.classes.DLTypesData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ServerDataPlanAdapter extends BaseAdapter {

    private Context context;
    ArrayList<DLTypesData> array_dl_types = new ArrayList<DLTypesData>();
    public LayoutInflater mInflater;
    DLTypesData dl_type_data;

    public ServerDataPlanAdapter(final Context ctx, final int viewResourceId, final ArrayList<DLTypesData> arrayData) {
        try {
            context = ctx;
            // The caller's list is kept by reference, so changes to it show up once the adapter is
            // told its data changed.
            array_dl_types = arrayData;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return array_dl_types.size();
    }

    @Override
    public long getItemId(final int position) {
        // Returns 0 for every position, so row ids do not tell entries apart.
        return 0;
    }

    @Override
    public DLTypesData getItem(final int index) {
        return array_dl_types.get(index);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        try {
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.data_desc, null);

                holder.txt_desc = (TextView) convertView.findViewById(R.id.licence_txt);
                holder.txt_validity = (TextView) convertView.findViewById(R.id.validity);

                // The tag carries the holder so a recycled view skips the findViewById lookups.
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            dl_type_data = getItem(position);

            String desc = dl_type_data.LicenceType.trim();
            String validity = dl_type_data.IssueDate.trim();
            holder.txt_desc.setText(desc);
            holder.txt_validity.setText(validity);

            // Expects an ISO-like stamp with a numeric zone, e.g. 2015-03-04T10:20:30+0530 becomes
            // 04-03-2015 at the source's +0530; a value without the zone fails to parse and stays
            // as given.
            SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date dt = dateParser.parse(validity);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            // The output zone is fixed rather than taken from the device, so
            // 2015-03-04T20:00:00+0000 falls at 01:30 the next day there and shows as 05-03-2015.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            String newDate = dateFormat.format(dt);

            holder.txt_validity.setText(newDate);


        } catch (Exception e) {

            e.printStackTrace();
        }
        return convertView;
    }

    public class ViewHolder {
        TextView txt_desc,txt_validity;
    }
}
