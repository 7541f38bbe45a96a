/*
 * Holds typed references to the views of the dialog_color_picker layout: a RelativeLayout root
 * with three LabeledSeekBar controls, a hex EditText and its TextView prefix, a Button and a
 * swatch View. Both inflate overloads end in bind, which finds each view once by id and passes all
 * seven to the private constructor, so every public field is set for the object's life. A missing
 * view makes bind throw rather than return a partial binding.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.LabeledSeekBar;

public final class DialogColorPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LabeledSeekBar pickerBlueSeek;

  @NonNull
  public final LabeledSeekBar pickerGreenSeek;

  @NonNull
  public final EditText pickerHexEdit;

  @NonNull
  public final TextView pickerHexPrefix;

  @NonNull
  public final LabeledSeekBar pickerRedSeek;

  @NonNull
  public final Button pickerSetColor;

  @NonNull
  public final View pickerSwatch;

  /**
   * Private, so instances come only from bind, which has null-checked every argument first.
   */
  private DialogColorPickerBinding(@NonNull RelativeLayout rootView,
      @NonNull LabeledSeekBar pickerBlueSeek, @NonNull LabeledSeekBar pickerGreenSeek,
      @NonNull EditText pickerHexEdit, @NonNull TextView pickerHexPrefix,
      @NonNull LabeledSeekBar pickerRedSeek, @NonNull Button pickerSetColor,
      @NonNull View pickerSwatch) {
    this.rootView = rootView;
    this.pickerBlueSeek = pickerBlueSeek;
    this.pickerGreenSeek = pickerGreenSeek;
    this.pickerHexEdit = pickerHexEdit;
    this.pickerHexPrefix = pickerHexPrefix;
    this.pickerRedSeek = pickerRedSeek;
    this.pickerSetColor = pickerSetColor;
    this.pickerSwatch = pickerSwatch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true LayoutInflater returns the parent instead of the
    // new root, and bind would then search and cast the wrong view; parent still supplies layout
    // params for the root.
    View root = inflater.inflate(R.layout.dialog_color_picker, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since it is used here directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogColorPickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first view not found;
    // if the blue seek bar exists but picker_green_seek does not, the block exits with id equal to
    // R.id.picker_green_seek and the remaining five lookups never run.
    missingId: {
      id = R.id.picker_blue_seek;
      LabeledSeekBar pickerBlueSeek = ViewBindings.findChildViewById(rootView, id);
      if (pickerBlueSeek == null) {
        break missingId;
      }

      id = R.id.picker_green_seek;
      LabeledSeekBar pickerGreenSeek = ViewBindings.findChildViewById(rootView, id);
      if (pickerGreenSeek == null) {
        break missingId;
      }

      id = R.id.picker_hex_edit;
      EditText pickerHexEdit = ViewBindings.findChildViewById(rootView, id);
      if (pickerHexEdit == null) {
        break missingId;
      }

      id = R.id.picker_hex_prefix;
      TextView pickerHexPrefix = ViewBindings.findChildViewById(rootView, id);
      if (pickerHexPrefix == null) {
        break missingId;
      }

      id = R.id.picker_red_seek;
      LabeledSeekBar pickerRedSeek = ViewBindings.findChildViewById(rootView, id);
      if (pickerRedSeek == null) {
        break missingId;
      }

      id = R.id.picker_set_color;
      Button pickerSetColor = ViewBindings.findChildViewById(rootView, id);
      if (pickerSetColor == null) {
        break missingId;
      }

      id = R.id.picker_swatch;
      View pickerSwatch = ViewBindings.findChildViewById(rootView, id);
      if (pickerSwatch == null) {
        break missingId;
      }

      // Requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here even after every child was found.
      return new DialogColorPickerBinding((RelativeLayout) rootView, pickerBlueSeek,
          pickerGreenSeek, pickerHexEdit, pickerHexPrefix, pickerRedSeek, pickerSetColor,
          pickerSwatch);
    }
    // getResourceName turns the integer id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
