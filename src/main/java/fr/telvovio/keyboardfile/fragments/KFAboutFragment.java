/*
 * Displays an about screen: onCreateView inflates the layout and construct fills it, running from
 * onActivityCreated once the view exists. It locks the host's menus through the activity
 * interface, sets the header title, routes the toolbar action to the interface's back, shows the
 * app's version name and labels a button that opens a profile page in a browser. The host sets the
 * activity interface; while it is null, menu locking and back navigation are skipped.
 */
package fr.telvovio.keyboardfile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.customs.KFCustomButton;
import fr.telvovio.keyboardfile.interfaces.KFActivityInterface;
import fr.telvovio.keyboardfile.views.KFHeaderView;
import fr.telvovio.keyboardfile.views.KFToolBarDefault;

public class KFAboutFragment extends Fragment {

    private Context context;
    private KFActivityInterface activityInterface;

    public void setActivityInterface(KFActivityInterface activityInterface) {
        this.activityInterface = activityInterface;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the package manager lookup in construct; onAttach runs before
        // onActivityCreated, so it is set by then.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.construct();
    }

    private void construct() {

        // Without an inflated view there are no child views to look up, so nothing is bound.
        if (this.getView() == null)
            return;

        KFHeaderView headerView = this.getView().findViewById(R.id.aboutHeaderView);
        KFToolBarDefault toolBar = this.getView().findViewById(R.id.aboutToolBar);

        TextView versionTextView = this.getView().findViewById(R.id.aboutVersionTextView);
        KFCustomButton button = this.getView().findViewById(R.id.aboutTwitterButton);

        if (this.activityInterface != null)
            this.activityInterface.lockMenus();

        headerView.setTitle(this.getString(R.string.about));

        toolBar.setOnToolBarDefaultListener(kfView -> {
            if (this.activityInterface != null)
                this.activityInterface.back();
        });


        // Looks up this app's own package with flags 0; if the lookup throws, pinfo stays null and
        // the version text is left blank.
        PackageInfo pinfo = null;
        try {
            pinfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        versionTextView.setText(pinfo != null ? pinfo.versionName : "");

        button.setText(this.getResources().getString(R.string.developed_by) + " @sampledev");

        button.setOnClickListener(view -> this.twitterAction());
    }

    /**
     * Sends the profile address as an ACTION_VIEW intent, so the system opens it in an app that
     * can show web links.
     */
    public void twitterAction() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("https://twitter.com/sampledev"));
        this.startActivity(browserIntent);
    }
}
