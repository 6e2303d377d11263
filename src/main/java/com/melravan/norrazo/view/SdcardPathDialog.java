/*
 * Lists storage volumes in a title-less dialog, one row per VolumeInfo, showing the last path
 * segment, free and total size, and a mark on the volume whose path equals the stored sdcard path
 * setting. Tapping a row dismisses the dialog. When a listener is set, an unwritable volume opens
 * a ConfirmDialog with one OK button, and a writable one reports the previous and new path to the
 * listener. The previous path is recorded by the adapter while it draws rows, so it is only known
 * once the matching row has been rendered.
 */
package com.melravan.norrazo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.StorageUtils;

import java.util.List;

public class SdcardPathDialog implements AdapterView.OnItemClickListener {

    private final Dialog dialog;
    private final Context context;

    private ListView listView;

    private final SdcardAdapter adapter;

    /**
     * Rows and click positions both index into this one list, so its order fixes which volume a
     * tapped row refers to.
     */
    List<StorageUtils.VolumeInfo> paths;

    private String selectedPath;

    private OnPathChosenListener pathChosenListener;

    public SdcardPathDialog(Context context, List<StorageUtils.VolumeInfo> paths) {
        this.context = context;
        this.paths = paths;
        // Starts empty and stays empty if no drawn row matches the stored setting, in which case
        // the listener receives an empty source path.
        this.selectedPath = "";
        dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_path_popup);
        adapter = new SdcardAdapter();
    }

    public void show() {
        // The list view is looked up and wired on each show(); the adapter is created once and
        // reused.
        listView = (ListView) dialog.findViewById(R.id.list_container);

        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        try {
            dialog.show();
        } catch (Exception ignored) {

        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnPathChosenListener(OnPathChosenListener pathChosenListener) {
        this.pathChosenListener = pathChosenListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes on any tap before the choice is handled; with no listener set, the tap
        // only closes it.
        dialog.dismiss();
        if (this.pathChosenListener != null) {
            StorageUtils.VolumeInfo info = this.paths.get(position);
            // Only volumes marked unavailable take the error branch, and the listener is not
            // called for them.
            if (!info.available) {
                ConfirmDialog confirmdialog = new ConfirmDialog(context);
                confirmdialog.setMessage(R.string.sdcard_cannot_write);
                // Not cancelable and with no cancel button, so only the OK button, through
                // SdcardErrorDismissListener, closes the error dialog.
                confirmdialog.setCancelable(false);
                confirmdialog.setPositiveText(R.string.ok);
                confirmdialog.setShowCancel(false);
                confirmdialog.setPositiveListener(new SdcardErrorDismissListener(this, confirmdialog));
                confirmdialog.show();
            } else {
                String newPath = info.path;
                // Passes the path currently marked as selected and the tapped path; both can be
                // equal when the user taps the already selected volume.
                this.pathChosenListener.onPathChosen(this.selectedPath, newPath);
            }
        }
    }

    private class SdcardAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private TextView pathText;
        private TextView usageText;
        private ImageView checkIcon;

        public SdcardAdapter() {
            // Uses the outer dialog's context, so the adapter can only be created after that field
            // is assigned in the constructor.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.view_item_sdcard, null);
            }

            // These fields are reassigned for every row drawn, so they only ever hold the views of
            // the last row rendered.
            pathText = (TextView) convertView.findViewById(R.id.text_sdcard_path);
            usageText = (TextView) convertView.findViewById(R.id.text_usage_info);
            checkIcon = (ImageView) convertView.findViewById(R.id.image_choose);

            StorageUtils.VolumeInfo info = paths.get(position);
            String path = info.path;
            // Keeps the text after the last slash: "/storage/sdcard1" gives "sdcard1", and a path
            // ending in "/" gives an empty name.
            String name = path.substring(path.lastIndexOf("/") + 1, path.length());
            pathText.setText(name);

            // The string resource receives the formatted free size first and the total size
            // second.
            String usageInfo = String.format(context.getResources().getString(R.string.sdcard_avail_size_dialog),
                    FileUtils3.formatSize(info.freeSize, 1),
                    FileUtils3.formatSize(info.totalSize, 1));
            usageText.setText(usageInfo);

            // Reads the stored setting for each row drawn; the matching row both gets the mark and
            // updates selectedPath as a side effect of rendering.
            if (SettingStore.getSdcardPath(context).equals(path)) {
                SdcardPathDialog.this.selectedPath = path;
                checkIcon.setBackgroundResource(R.drawable.fontsize_bg_night);
            } else {
                // A resource id of 0 clears the background, so a recycled row does not keep the
                // mark from its previous position.
                checkIcon.setBackgroundResource(0);
            }
            return convertView;
        }
    }

    public interface OnPathChosenListener {
        void onPathChosen(String srcPath, String distPath);
    }
}
