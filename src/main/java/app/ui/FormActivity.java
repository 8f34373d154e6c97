/*
 * Base for full-screen edit forms: it inflates a layout with a toolbar and a fragment container,
 * installs the subclass's content fragment, and routes close and back presses to a discard
 * confirmation. Saving asks the fragment through SmartlinkDialogFragment.canSave and finishes only
 * when the fragment agrees. Discard and save both call the inherited back handling directly,
 * skipping the override that would show the confirmation again.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvozo.smartlink.R;

public abstract class FormActivity extends app.ui.ConnectionActivity {
  /**
   * The content fragment seen through its save interface; onCreate sets it both on first creation
   * and after a restore.
   */
  public SmartlinkDialogFragment dialogFragment;

  /**
   * Subclasses that override this must still provide toolbar and fragment_container views, which
   * onCreate looks up.
   */
  public int getLayoutResId() {
    return R.layout.edit_activity;
  }

  public abstract BaseFragment createContentFragment();

  public void onDiscardConfirmed() {
    // Calls the inherited back handling rather than the override below, so it closes the form
    // instead of reopening the confirmation.
    super.onBackPressed();
  }

  @Override
  public void onBackPressed() {
    showCancelDialog();
  }

  public void showCancelDialog() {
    DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        onDiscardConfirmed();
      }
    };
    // Discard is the negative button; continue has no listener, so it only closes the dialog and
    // leaves the form open.
    new TitledDialogBuilder(this, null, null)
            .setTitleResource(R.string.cancel_dialog_title)
            .setMessageResource(R.string.cancel_dialog_message)
            .setNegativeButton(R.string.cancel_dialog_discard, discardListener)
            .setPositiveButton(R.string.cancel_dialog_continue, null)
            .create()
            .show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutResId());

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);


    ActionBar ab = getSupportActionBar();
    ab.setHomeButtonEnabled(true);
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

    // After recreation the fragment manager has already restored the fragment, so the else branch
    // finds it in the container instead of creating a second one.
    if (savedInstanceState == null) {
      Fragment fragment = createContentFragment();
      // A content fragment that does not implement SmartlinkDialogFragment fails fast with
      // ClassCastException.
      if (fragment instanceof SmartlinkDialogFragment) {
        dialogFragment = (SmartlinkDialogFragment) fragment;
      } else {
        throw new ClassCastException(fragment.toString() + " must implement SmartlinkDialogFragment");
      }

      FragmentManager fm = getSupportFragmentManager();
      fm.beginTransaction().replace(R.id.fragment_container, fragment, null).commit();
    } else {
      dialogFragment = (SmartlinkDialogFragment) getSupportFragmentManager()
              .findFragmentById(R.id.fragment_container);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.save_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        showCancelDialog();
        return true;
      case R.id.save_action:
        // When canSave returns false the form stays open.
        if (dialogFragment.canSave()) {
          super.onBackPressed();
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
