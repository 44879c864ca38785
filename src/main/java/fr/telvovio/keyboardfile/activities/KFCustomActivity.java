/*
 * Manages a stack of fragments shown in the mainFrame container, with historyFragment mirroring
 * the order in which fragments were added so that its last entry is the one on top. Push, replace,
 * pop, back-to-first and set operations each commit a fragment transaction and then update that
 * list to match. Delayed removals clear fragments left under a new one once its slide animation
 * has had time to run. Back presses go to back(), which only acts for KFMainActivity, while
 * popFragment either drops the top fragment or, at the root, runs a press-twice-to-exit check.
 * onCreate must run before any of these, since it creates the history list.
 */
package fr.telvovio.keyboardfile.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import fr.telvovio.keyboardfile.R;

import java.util.ArrayList;

public class KFCustomActivity extends FragmentActivity {

    /**
     * Ordered history of fragments added to mainFrame, oldest first; the last entry is treated as
     * the visible one and index 0 as the root.
     */
    public ArrayList<Fragment> historyFragment;
    /**
     * Armed by the first back press at the root and cleared 2000 ms later; a second press while it
     * is true finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce  = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.historyFragment = new ArrayList<Fragment>();
    }

    /*
    FRAGMENT MANAGEMENT
     */
    public void removeFragment(Fragment fragment) {
        // Drops the fragment from both the fragment manager and the history so the two stay in
        // step; replaceFragment relies on this for its delayed cleanup.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        historyFragment.remove(fragment);
        transaction.commit();
    }

    /**
     * Only forwards to back(); the activity's default back handling is not called here, so nothing
     * happens for subclasses other than KFMainActivity.
     */
    public void onBackPressed() {
        back();
    }

    public void pushFragment(Fragment fragment, boolean animate) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
        }
        // Uses add rather than replace, so the previous fragment stays in the container beneath
        // the new one and the history grows by one.
        transaction.add(R.id.mainFrame, fragment);
        transaction.commit();
        historyFragment.add(fragment);
    }

    public void replaceFragment(Fragment fragment, boolean animate) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
        }
        transaction.add(R.id.mainFrame, fragment);
        transaction.commit();
        historyFragment.add(fragment);
        // The old fragment leaves the history at once but stays under the new one during the
        // slide; that same fragment is removed 700 ms later.
        if (this.historyFragment != null && this.historyFragment.size() > 1) {
            // Index size-2 is the previous top: with history [A, B], adding C gives [A, B, C], so
            // B is taken out, leaving [A, C].
            final Fragment oldFragment = historyFragment.remove(historyFragment.size() - 2);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFragment(oldFragment);
                }
            }, 700);
        }
    }

    public void backToFirst(boolean animate) {
        // With only the root in history, nothing is removed.
        if (historyFragment.size() > 1) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            if (animate) {
                transaction.setCustomAnimations(R.anim.left_translate_back, R.anim.right_translate_back);
            }
            // Walks down from the top to index 1 inside one transaction, so every fragment but the
            // root goes together; for [A, B, C] it removes C then B and leaves [A].
            for (int i = historyFragment.size()-1; i > 0; i--) {
                transaction.remove(historyFragment.get(i));
            }
            Fragment f = historyFragment.get(0);
            historyFragment.clear();
            historyFragment.add(f);
            transaction.commit();
            if (historyFragment.size() > 0) {
                // onResume is called directly so the root, which stayed added underneath, can
                // refresh once it is on top again.
                historyFragment.get(historyFragment.size() - 1).onResume();
            }
        }

    }

    public void pushFragmentAndRemoveOther(final Fragment fragment, boolean animate) {
        // Skips the add when the top fragment has the same class as the new one; history must not
        // be empty here, since the top is read at index size-1.
        if (!historyFragment.get(historyFragment.size()-1).getClass().getName().contentEquals(fragment.getClass().getName())) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            if (animate) {
                transaction.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
            }
            transaction.add(R.id.mainFrame, fragment);
            transaction.commit();
            historyFragment.add(fragment);
        }
        Handler handler = new Handler(Looper.getMainLooper());

        if (historyFragment.size() > 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 700 ms the top at that moment is kept and every fragment below it is
                    // removed, each in its own transaction, so [A, B] plus C ends as [C].
                    Fragment f = historyFragment.get(historyFragment.size()-1);
                    for (int i = 0; i <= historyFragment.size() - 1; i++) {
                        if (i != historyFragment.size()-1) {
                            FragmentTransaction transaction = KFCustomActivity.this.getSupportFragmentManager().beginTransaction();
                            transaction.remove(historyFragment.get(i));
                            transaction.commit();
                        }
                    }
                    historyFragment.clear();
                    historyFragment.add(f);
                }
            }, 700);

        }
    }

    public void setFragment(Fragment fragment, boolean animate) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.left_translate_back, R.anim.right_translate_back);
        }
        // Uses replace, which removes every fragment in mainFrame, so the history is reset to just
        // the new one.
        transaction.replace(R.id.mainFrame, fragment);
        transaction.commit();
        historyFragment.clear();
        historyFragment.add(fragment);
    }

    public void back() {
        if (this instanceof KFMainActivity) {
            ((KFMainActivity)this).backAction();
        }
    }

    public void popFragment(boolean animate) {
        if (historyFragment.size() > 1) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            if (animate) {
                transaction.setCustomAnimations(R.anim.left_translate_back, R.anim.right_translate_back);
            }
            // The top leaves both the manager and the history before the new top's onResume is
            // called.
            transaction.remove(historyFragment.get(historyFragment.size() - 1));
            historyFragment.remove(historyFragment.size() - 1);
            transaction.commit();
            if (historyFragment.size() > 0) {
                historyFragment.get(historyFragment.size() - 1).onResume();
            }
        } else {
            // At the root, the first press shows the exit message and a second press within 2000
            // ms finishes the activity.
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this.getApplicationContext(), getString(R.string.exit_message), Toast.LENGTH_SHORT).show();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

}
