/*
 * Lists the apps behind a set of ResolveInfo results, each row showing the application's label and
 * icon loaded through the activity's PackageManager. Items are held as plain objects and cast on
 * every getView, so each element must be a ResolveInfo.
 */
package app.adapters2;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.R;

public class ResolveInfoAdapter extends ArrayAdapter{

    Activity activity;
    int layoutId;
    Object[] items;

    public ResolveInfoAdapter(Activity activity, int layoutId, Object[] items){
        super(activity, layoutId, items);
        this.activity = activity;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row is inflated on every call with no parent, and convertView is not reused.
        View item = inflater.inflate(layoutId, null);
        TextView labelView = item.findViewById(R.id.fileName);
        labelView.setText(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString());
        ImageView iconView = item.findViewById(R.id.fileIcon);
        iconView.setImageDrawable(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));
        return item;
    }
}
