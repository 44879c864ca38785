/*
 * Binds a list of KFFile items to rows that each hold a KFFileView, inflating a row only when no
 * recycled view is offered and keeping that view in a holder stored as the row's tag. Taps and
 * long presses on a row are forwarded to a single OnFileAdapterListener, and long presses are
 * dropped while longClickAllow is false. Both the listener and the flag are read when the event
 * fires, so they can be changed after rows exist.
 */
package fr.telvovio.keyboardfile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.views.KFFileView;

import java.util.ArrayList;

public class KFFileAdapter extends ArrayAdapter<KFFile> {

    /**
     * Checked when a long press fires, so toggling it also affects rows already on screen.
     */
    private boolean longClickAllow = true;

    private final LayoutInflater mInflater;
    private final ArrayList<KFFile> files;
    /**
     * The caller's selection list, stored as given and handed to every row on each bind so the
     * view can reflect the current selection.
     */
    private final ArrayList<KFFile> selectedFiles;
    private OnFileAdapterListener onFileAdapterListener;
    /**
     * Callbacks receive the file carried by the view, not a row position.
     */
    public interface OnFileAdapterListener {
        void clickedFile(KFFile file);
        void longClickedFile(KFFile file);
    }

    public KFFileAdapter(Context context, ArrayList<KFFile> files, ArrayList<KFFile> selectedFiles) {
        super(context, R.layout.adapter_file, files);
        this.files = files;
        this.selectedFiles = selectedFiles;
        mInflater = LayoutInflater.from(context);
    }

    public void setLongClickAllow(boolean allow) {
        longClickAllow = allow;
    }

    public void setOnFileAdapterListener(OnFileAdapterListener onFileAdapterListener) {
        this.onFileAdapterListener = onFileAdapterListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_file,  parent, false);
            holder = new ViewHolder();
            holder.fileView = convertView.findViewById(R.id.fileView);
            // Attached once per inflated row; it forwards the file the view reports, so it stays
            // correct when the row is recycled for another position.
            holder.fileView.setOnFileViewListener(new KFFileView.OnFileViewListener() {
                @Override
                public void clickedFile(KFFileView fileView, KFFile file) {
                    if (onFileAdapterListener != null) {
                        onFileAdapterListener.clickedFile(file);
                    }
                }

                @Override
                public void longClickedFile(KFFileView fileView, KFFile file) {
                    if (longClickAllow) {
                        if (onFileAdapterListener != null) {
                            onFileAdapterListener.longClickedFile(file);
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Reads from the same list given to super, so items added or removed through the
        // ArrayAdapter show up here.
        KFFile file = files.get(position);
        holder.fileView.loadFile(file, selectedFiles);
        return convertView;
    }

    private static class ViewHolder {
        KFFileView fileView;
    }
}
