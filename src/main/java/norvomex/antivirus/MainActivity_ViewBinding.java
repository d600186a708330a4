/*
 * Connects MainActivity's view fields to views inside a root view, and forwards clicks on the
 * upgrade button and the trial close icon to activity methods. The constructor looks each view up
 * by id and casts it to the field's type. unbind reverses this by nulling every field it set and
 * detaching both listeners, after which a second unbind throws. The two clickable views are also
 * kept in fields of the binding, so unbind can still reach them after the activity's own fields
 * are cleared.
 */
package norvomex.antivirus;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewUpgradeButton;

  private View viewCloseTrialDialog;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View view) {
    this.target = target;

    // Fails with an error that names the field when the id is absent or the view has another type.
    // The description string is only used for that message.
    target.drawer = Utils.findRequiredViewAsType(view, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(view, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.navigationViewList = Utils.findRequiredViewAsType(view, R.id.lst_menu_items, "field 'navigationViewList'", ListView.class);
    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.contentFrame = Utils.findRequiredViewAsType(view, R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
    target.trialView = Utils.findRequiredViewAsType(view, R.id.trial_view, "field 'trialView'", LinearLayout.class);
    target.trialViewMessage = Utils.findRequiredViewAsType(view, R.id.trial_view_message, "field 'trialViewMessage'", TextView.class);
    target.remainingDaysView = Utils.findRequiredViewAsType(view, R.id.days_remaining_view, "field 'remainingDaysView'", TextView.class);
    // Looked up once, then used both for the field and as the click target, so the message names
    // the field and the method.
    View upgradeView = Utils.findRequiredView(view, R.id.upgrade_button, "field 'upgradeButton' and method 'goToUpgrade'");
    target.upgradeButton = Utils.castView(upgradeView, R.id.upgrade_button, "field 'upgradeButton'", TextView.class);
    viewUpgradeButton = upgradeView;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so goToUpgrade
    // is not fired twice by a double tap.
    upgradeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goToUpgrade(clicked);
      }
    });
    View closeView = Utils.findRequiredView(view, R.id.close_trial_dialog, "field 'closeTrialDialog' and method 'closeTrialDialog'");
    target.closeTrialDialog = Utils.castView(closeView, R.id.close_trial_dialog, "field 'closeTrialDialog'", ImageView.class);
    viewCloseTrialDialog = closeView;
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.closeTrialDialog(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Nulling target first makes a second call fail fast instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawer = null;
    target.navigationView = null;
    target.navigationViewList = null;
    target.toolbar = null;
    target.contentFrame = null;
    target.trialView = null;
    target.trialViewMessage = null;
    target.remainingDaysView = null;
    target.upgradeButton = null;
    target.closeTrialDialog = null;

    // Removes the listeners so the anonymous classes, which capture the activity, no longer hang
    // off the views.
    viewUpgradeButton.setOnClickListener(null);
    viewUpgradeButton = null;
    viewCloseTrialDialog.setOnClickListener(null);
    viewCloseTrialDialog = null;
  }
}
