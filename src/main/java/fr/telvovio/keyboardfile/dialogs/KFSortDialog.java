/*
 * Shows four mutually exclusive switches for choosing a sort criterion (name, date, type, size)
 * and stores the choice through KFUtils. The constructor inflates the layout, binds the switches,
 * gives all four one shared click listener, then calls reloadDatas so the switch for the stored
 * sort type starts checked. A click unchecks every switch, checks the tapped one, derives the new
 * sort type from the stored one, saves it, tells the optional listener and dismisses the dialog.
 */
package fr.telvovio.keyboardfile.dialogs;

import android.app.Dialog;
import android.content.Context;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.utils.KFUtils;
import fr.telvovio.keyboardfile.views.KFSwitchLightView;

public class KFSortDialog extends Dialog {

    private final KFSwitchLightView sortByNameSwitch;
    private final KFSwitchLightView sortByDateSwitch;
    private final KFSwitchLightView sortByTypeSwitch;
    private final KFSwitchLightView sortBySizeSwitch;

    /**
     * Optional; while null a click still saves the sort type but reports it to no one.
     */
    private OnSortDialogListener onSortDialogListener;

    public void setOnSortDialogListener(OnSortDialogListener onSortDialogListener) {
        this.onSortDialogListener = onSortDialogListener;
    }

    private final Context mContext;

    public KFSortDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_sort);

        mContext = context;

        this.sortByNameSwitch = this.findViewById(R.id.sortByNameSwitch);
        this.sortByDateSwitch = this.findViewById(R.id.sortByDateSwitch);
        this.sortByTypeSwitch = this.findViewById(R.id.sortByTypeSwitch);
        this.sortBySizeSwitch = this.findViewById(R.id.sortBySizeSwitch);

        // The same listener serves all four switches and tells them apart by comparing the clicked
        // view with each field by reference.
        KFSwitchLightView.OnClickSwitchViewListener onClickSwitchViewListener = kfSwitchLightView -> {
            this.deselectSwitchs();
            kfSwitchLightView.setChecked(true);

            int sortType = KFUtils.getSortType(this.mContext);
            // Fallback used only if the clicked view matches none of the four switch fields.
            int newType = KFUtils.SortByNameAsc;

            // Selecting the current criterion again switches to its other sort order
            if (kfSwitchLightView == this.sortByNameSwitch) {
                // Example: stored SortByNameAsc and name tapped gives SortByNameDesc; stored
                // SortByNameDesc or any date, type or size order gives SortByNameAsc.
                newType = sortType == KFUtils.SortByNameAsc ? KFUtils.SortByNameDesc : KFUtils.SortByNameAsc;
            } else if (kfSwitchLightView == this.sortByDateSwitch) {
                newType = sortType == KFUtils.SortByDateAsc ? KFUtils.SortByDateDesc : KFUtils.SortByDateAsc;
            } else if (kfSwitchLightView == this.sortByTypeSwitch) {
                newType = sortType == KFUtils.SortByTypeAsc ? KFUtils.SortByTypeDesc : KFUtils.SortByTypeAsc;
            } else if (kfSwitchLightView == this.sortBySizeSwitch) {
                newType = sortType == KFUtils.SortBySizeAsc ? KFUtils.SortBySizeDesc : KFUtils.SortBySizeAsc;
            }

            // Saved before the listener is called, so code reading KFUtils.getSortType from the
            // callback sees the new value.
            KFUtils.setSortType(this.mContext, newType);

            if (this.onSortDialogListener != null) {
                this.onSortDialogListener.selectSortType(newType);
            }

            this.dismiss();
        };


        this.sortByNameSwitch.setOnClickSwitchViewListener(onClickSwitchViewListener);
        this.sortByDateSwitch.setOnClickSwitchViewListener(onClickSwitchViewListener);
        this.sortByTypeSwitch.setOnClickSwitchViewListener(onClickSwitchViewListener);
        this.sortBySizeSwitch.setOnClickSwitchViewListener(onClickSwitchViewListener);

        // Syncs the checked switch with the stored sort type each time the dialog is built.
        this.reloadDatas();
    }

    private void reloadDatas() {
        this.deselectSwitchs();

        int sortType = KFUtils.getSortType(mContext);
        // Ascending and descending orders of one criterion check the same switch; a value matching
        // no case leaves all switches unchecked.
        switch (sortType) {
            case KFUtils.SortByNameAsc:
            case KFUtils.SortByNameDesc:
                this.sortByNameSwitch.setChecked(true);
                break;
            case KFUtils.SortByDateAsc:
            case KFUtils.SortByDateDesc:
                this.sortByDateSwitch.setChecked(true);
                break;
            case KFUtils.SortByTypeAsc:
            case KFUtils.SortByTypeDesc:
                this.sortByTypeSwitch.setChecked(true);
                break;
            case KFUtils.SortBySizeAsc:
            case KFUtils.SortBySizeDesc:
                this.sortBySizeSwitch.setChecked(true);
                break;
        }

    }

    /**
     * Called before checking a switch so that at most one shows as checked.
     */
    private void deselectSwitchs() {
        this.sortByNameSwitch.setChecked(false);
        this.sortByDateSwitch.setChecked(false);
        this.sortByTypeSwitch.setChecked(false);
        this.sortBySizeSwitch.setChecked(false);
    }

    /**
     * Receives the new sort type constant, already saved, just before the dialog closes.
     */
    public interface OnSortDialogListener {

        void selectSortType(int type);

    }

}
