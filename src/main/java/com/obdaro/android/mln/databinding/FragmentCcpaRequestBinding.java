/*
 * Binds a request form layout: a ScrollView root around a ConstraintLayout with first name, last
 * name and email fields, a state spinner, a radio group with access and delete options, labels, a
 * send button, and the guidelines and barrier that position them. inflate loads the layout, and
 * bind resolves all sixteen children by id in alphabetical order of their ids. The instance is
 * built only when every lookup succeeds; otherwise bind throws with the first missing id.
 * Guidelines and the barrier are bound like the input views, so removing any of them from the
 * layout also makes binding fail.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class FragmentCcpaRequestBinding implements ViewBinding {
  /**
   * The ScrollView root; bind casts the given view to this type, so the layout's outermost element
   * must be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * A descendant found by the id constraint_layout, not the root itself; binding fails if the
   * layout gives no view that id.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView emailTitle;

  @NonNull
  public final EditText fname;

  /**
   * Guideline and Barrier are views in the hierarchy, so findChildViewById finds them like any
   * widget and a missing one aborts binding.
   */
  @NonNull
  public final Guideline leftInset;

  @NonNull
  public final EditText lname;

  @NonNull
  public final Barrier nameBarrier;

  @NonNull
  public final TextView nameTitle;

  /**
   * The two radio buttons and their group are bound separately, so the checked option can be read
   * from the group or from each button.
   */
  @NonNull
  public final RadioButton requestAccess;

  @NonNull
  public final RadioButton requestDelete;

  @NonNull
  public final RadioGroup requestGroup;

  @NonNull
  public final TextView requestLabel;

  @NonNull
  public final Guideline rightInset;

  @NonNull
  public final Button send;

  /**
   * The binding only exposes this Spinner; no adapter or selection is set here.
   */
  @NonNull
  public final Spinner stateSelector;

  @NonNull
  public final TextView stateSelectorTitle;

  /**
   * Private; only bind calls it, after every argument has been checked against null.
   */
  private FragmentCcpaRequestBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull EditText email,
      @NonNull TextView emailTitle, @NonNull EditText fname, @NonNull Guideline leftInset,
      @NonNull EditText lname, @NonNull Barrier nameBarrier, @NonNull TextView nameTitle,
      @NonNull RadioButton requestAccess, @NonNull RadioButton requestDelete,
      @NonNull RadioGroup requestGroup, @NonNull TextView requestLabel,
      @NonNull Guideline rightInset, @NonNull Button send, @NonNull Spinner stateSelector,
      @NonNull TextView stateSelectorTitle) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.email = email;
    this.emailTitle = emailTitle;
    this.fname = fname;
    this.leftInset = leftInset;
    this.lname = lname;
    this.nameBarrier = nameBarrier;
    this.nameTitle = nameTitle;
    this.requestAccess = requestAccess;
    this.requestDelete = requestDelete;
    this.requestGroup = requestGroup;
    this.requestLabel = requestLabel;
    this.rightInset = rightInset;
    this.send = send;
    this.stateSelector = stateSelector;
    this.stateSelectorTitle = stateSelectorTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCcpaRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout params declared on the root are not applied until a
    // caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCcpaRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching stays false so the returned view is the
    // ScrollView root that bind expects.
    View root = inflater.inflate(R.layout.fragment_ccpa_request, parent, false);
    // Manual attachment; with attachToParent true, a null parent throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCcpaRequestBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the view that was not found.
    int id;
    // Each lookup reassigns id before searching, so the break leaves id at the view that failed.
    // Checks stop at the first gap: a layout missing both email and send reports email only.
    missingId: {
      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_title;
      TextView emailTitle = ViewBindings.findChildViewById(rootView, id);
      if (emailTitle == null) {
        break missingId;
      }

      id = R.id.fname;
      EditText fname = ViewBindings.findChildViewById(rootView, id);
      if (fname == null) {
        break missingId;
      }

      id = R.id.left_inset;
      Guideline leftInset = ViewBindings.findChildViewById(rootView, id);
      if (leftInset == null) {
        break missingId;
      }

      id = R.id.lname;
      EditText lname = ViewBindings.findChildViewById(rootView, id);
      if (lname == null) {
        break missingId;
      }

      id = R.id.name_barrier;
      Barrier nameBarrier = ViewBindings.findChildViewById(rootView, id);
      if (nameBarrier == null) {
        break missingId;
      }

      id = R.id.name_title;
      TextView nameTitle = ViewBindings.findChildViewById(rootView, id);
      if (nameTitle == null) {
        break missingId;
      }

      id = R.id.request_access;
      RadioButton requestAccess = ViewBindings.findChildViewById(rootView, id);
      if (requestAccess == null) {
        break missingId;
      }

      id = R.id.request_delete;
      RadioButton requestDelete = ViewBindings.findChildViewById(rootView, id);
      if (requestDelete == null) {
        break missingId;
      }

      id = R.id.request_group;
      RadioGroup requestGroup = ViewBindings.findChildViewById(rootView, id);
      if (requestGroup == null) {
        break missingId;
      }

      id = R.id.request_label;
      TextView requestLabel = ViewBindings.findChildViewById(rootView, id);
      if (requestLabel == null) {
        break missingId;
      }

      id = R.id.right_inset;
      Guideline rightInset = ViewBindings.findChildViewById(rootView, id);
      if (rightInset == null) {
        break missingId;
      }

      id = R.id.send;
      Button send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.state_selector;
      Spinner stateSelector = ViewBindings.findChildViewById(rootView, id);
      if (stateSelector == null) {
        break missingId;
      }

      id = R.id.state_selector_title;
      TextView stateSelectorTitle = ViewBindings.findChildViewById(rootView, id);
      if (stateSelectorTitle == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the root cast is the one step not guarded
      // by a null check.
      return new FragmentCcpaRequestBinding((ScrollView) rootView, constraintLayout, email,
          emailTitle, fname, leftInset, lname, nameBarrier, nameTitle, requestAccess,
          requestDelete, requestGroup, requestLabel, rightInset, send, stateSelector,
          stateSelectorTitle);
    }
    // The message carries the resource name rather than the integer, for example one ending in
    // id/send when the send button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
