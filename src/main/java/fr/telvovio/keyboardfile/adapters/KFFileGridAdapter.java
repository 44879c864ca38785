/*
 * Feeds KFFile items into grid cells built around KFFileGridView, reusing a recycled cell when one
 * is offered and keeping its view in a holder stored as the cell's tag. Taps and long presses are
 * passed on to a listener of the list adapter's OnFileAdapterListener type, so one handler can
 * serve both the list and the grid. Long presses are ignored while longClickAllow is false.
 */
package fr.telvovio.keyboardfile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.views.KFFileGridView;

import java.util.ArrayList;

public class KFFileGridAdapter extends ArrayAdapter<KFFile> {

    /**
     * Read at the moment of each long press, so changing it takes effect on existing cells too.
     */
    private boolean longClickAllow = true;

    private final LayoutInflater mInflater;
    private final ArrayList<KFFile> files;
    private final ArrayList<KFFile> selectedFiles;
    /**
     * Typed as the list adapter's interface and may stay null, in which case taps and long presses
     * are ignored.
     */
    private KFFileAdapter.OnFileAdapterListener onFileAdapterListener;

    public KFFileGridAdapter(Context context, ArrayList<KFFile> files, ArrayList<KFFile> selectedFiles) {
        super(context, R.layout.adapter_file_grid, files);
        this.files = files;
        this.selectedFiles = selectedFiles;
        mInflater = LayoutInflater.from(context);
    }

    public void setLongClickAllow(boolean allow) {
        longClickAllow = allow;
    }

    public void setOnFileAdapterListener(KFFileAdapter.OnFileAdapterListener onFileAdapterListener) {
        this.onFileAdapterListener = onFileAdapterListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_file_grid,  parent, false);
            holder = new ViewHolder();
            holder.fileGridView = convertView.findViewById(R.id.fileGridView);
            // Set only when a cell is first inflated; because it forwards the file the cell
            // reports rather than a captured position, recycled cells keep forwarding the right
            // file.
            holder.fileGridView.setOnFileGridViewListener(new KFFileGridView.OnFileGridViewListener() {
                @Override
                public void clickedFile(KFFileGridView fileGridView, KFFile file) {
                    if (onFileAdapterListener != null) {
                        onFileAdapterListener.clickedFile(file);
                    }
                }

                @Override
                public void longClickedFile(KFFileGridView fileGridView, KFFile file) {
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

        KFFile file = files.get(position);
        // Unlike the list adapter, the cell is also given its position, along with the shared
        // selection list.
        holder.fileGridView.loadFile(file, selectedFiles, position);
        return convertView;
    }

    private static class ViewHolder {
        KFFileGridView fileGridView;
    }
}
