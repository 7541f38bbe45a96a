/*
 * Holds typed references to the controls of an audio dashboard layout whose views are inflated
 * directly into a caller-supplied parent, so that parent serves as the root. inflate adds the
 * layout's views to the parent and passes the parent to bind. bind looks up eleven required
 * children in a fixed order and throws, naming the first id it cannot find. The playback buttons,
 * seek bar, loading spinner, station image and time labels are all exposed as public final fields.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ViewAudioDashboardBinding implements ViewBinding {
  /**
   * Typed as a plain View because bind accepts any view; through inflate it is the supplied
   * parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View actionBarSpacer;

  @NonNull
  public final ProgressBar audioLoadingSpinner;

  @NonNull
  public final TextView audioTitle;

  @NonNull
  public final TextView decorationText;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final ImageView prevButton;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageView stationImage;

  @NonNull
  public final TextView videoElapsedTime;

  @NonNull
  public final TextView videoRemainingTime;

  private ViewAudioDashboardBinding(@NonNull View rootView, @NonNull View actionBarSpacer,
      @NonNull ProgressBar audioLoadingSpinner, @NonNull TextView audioTitle,
      @NonNull TextView decorationText, @NonNull ImageView nextButton,
      @NonNull ImageView playButton, @NonNull ImageView prevButton, @NonNull SeekBar seekBar,
      @NonNull ImageView stationImage, @NonNull TextView videoElapsedTime,
      @NonNull TextView videoRemainingTime) {
    this.rootView = rootView;
    this.actionBarSpacer = actionBarSpacer;
    this.audioLoadingSpinner = audioLoadingSpinner;
    this.audioTitle = audioTitle;
    this.decorationText = decorationText;
    this.nextButton = nextButton;
    this.playButton = playButton;
    this.prevButton = prevButton;
    this.seekBar = seekBar;
    this.stationImage = stationImage;
    this.videoElapsedTime = videoElapsedTime;
    this.videoRemainingTime = videoRemainingTime;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Unlike the other inflate methods in these bindings, this one requires a parent and takes no
   * attach flag, because the views are added to that parent.
   */
  @NonNull
  public static ViewAudioDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime. This check turns a null parent into a
    // NullPointerException with the message "parent" before inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches the new views to parent. Its return
    // value is not needed, since bind is given parent directly.
    inflater.inflate(R.layout.view_audio_dashboard, parent);
    // Binding the parent means getRoot later returns that parent, not a view created by this call.
    return bind(parent);
  }

  @NonNull
  public static ViewAudioDashboardBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.actionBarSpacer;
      // Lookups run in this order and stop at the first null. When several views are absent, only
      // the earliest is reported, starting with actionBarSpacer.
      View actionBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (actionBarSpacer == null) {
        break missingId;
      }

      id = R.id.audioLoadingSpinner;
      ProgressBar audioLoadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (audioLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.audioTitle;
      TextView audioTitle = ViewBindings.findChildViewById(rootView, id);
      if (audioTitle == null) {
        break missingId;
      }

      id = R.id.decorationText;
      TextView decorationText = ViewBindings.findChildViewById(rootView, id);
      if (decorationText == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.prevButton;
      ImageView prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.seekBar;
      // As with the other fields, the found view is cast to SeekBar on assignment. A view of a
      // different class under this id throws ClassCastException rather than reaching the
      // missing-id report.
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.stationImage;
      ImageView stationImage = ViewBindings.findChildViewById(rootView, id);
      if (stationImage == null) {
        break missingId;
      }

      id = R.id.videoElapsedTime;
      TextView videoElapsedTime = ViewBindings.findChildViewById(rootView, id);
      if (videoElapsedTime == null) {
        break missingId;
      }

      id = R.id.videoRemainingTime;
      TextView videoRemainingTime = ViewBindings.findChildViewById(rootView, id);
      if (videoRemainingTime == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The root passed in is stored unchanged
      // without a cast, unlike the bindings with a card or layout root.
      return new ViewAudioDashboardBinding(rootView, actionBarSpacer, audioLoadingSpinner,
          audioTitle, decorationText, nextButton, playButton, prevButton, seekBar, stationImage,
          videoElapsedTime, videoRemainingTime);
    }
    // For instance, if playButton were absent, the block breaks with id set to R.id.playButton,
    // and the message ends with a name of the form package:id/playButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
