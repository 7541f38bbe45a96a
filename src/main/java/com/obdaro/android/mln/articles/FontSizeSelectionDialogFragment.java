/*
 * Shows a dialog with a seek bar for choosing an article font size step from 0 to 4, moved by
 * dragging or by the plus and minus buttons. The starting step comes from the arguments set by
 * create. It is read in onCreate, before onCreateDialog puts it on the seek bar. Every change of
 * progress is pushed at once to the hosting activity, which has to implement
 * FontSizeChangeListener, while the done button only dismisses.
 */
package com.obdaro.android.mln.articles;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obdaro.android.mln.R;

public class FontSizeSelectionDialogFragment extends DialogFragment{

	/*STATIC CONSTANTS*/
	private static final String CURRENT_SIZE_INDEX =
					"DialogFragment" + ".CURRENT_SIZE_INDEX";

	public interface FontSizeChangeListener {
		/**
		 * Receives the new seek bar progress on every change, not only when the dialog closes.
		 */
		void onFontSizeChanged(int size);
	}

	/*STATIC METHODS*/

	public static FontSizeSelectionDialogFragment create(final int currentSize) {
		final Bundle args = new Bundle();
		args.putInt(CURRENT_SIZE_INDEX, currentSize);
		final FontSizeSelectionDialogFragment fragment = new FontSizeSelectionDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/*MEMBER VARIABLES*/
	private int initSize = 2; //defaults to the middle size (medium)

	/*METHODS IMPLEMENTED FOR DialogFragment*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		// The dialog built in onCreateDialog already exists when this runs, so its window can take
		// the rounded background here.
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
		return view;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to step 2 when the key is absent.
		initSize = getArguments().getInt(CURRENT_SIZE_INDEX, 2);
	}
	@Override
	public void onResume() {
		// The window size is set on every resume, once onStart has shown the dialog.
		super.onResume();
		//get the dimensions from xml (these are dynamic based on pixel density)
		final int width = getResources().getDimensionPixelSize(R.dimen.article_font_size_dialog_width);
		final int height = getResources().getDimensionPixelSize(R.dimen.article_font_size_dialog_height);
		//set the dialog window size programmatically
		getDialog().getWindow().setLayout(width, height);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//create the root view
		View view = getActivity().getLayoutInflater().inflate(R.layout.article_font_resize_dialog, null);
		SeekBar seeker = view.findViewById(R.id.sizeSeeker);
		// Progress is set before the listener is attached, so the initial value does not call back
		// the activity.
		seeker.setProgress(initSize);

		//setup the font resize (increase/decrease) buttons
		setupButtons(view, seeker);

		//setup the done button
		TextView done = view.findViewById(R.id.article_font_resize_done_button);
		done.setOnClickListener(v -> dismiss());

		seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				final FragmentActivity activity = getActivity();
				// Fails hard, rather than dropping the change, when the host activity does not
				// implement the listener.
				if(activity instanceof FontSizeChangeListener)
					((FontSizeChangeListener)activity).onFontSizeChanged(progress);
				else
					throw new IllegalStateException("FontSizeSelector should only be launched from a FontSizeChangeListener");
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) { }
			@Override public void onStopTrackingTouch(SeekBar seekBar) { }
		});

		return new AlertDialog.Builder(getActivity())
						.setView(view)
						.create();
	}

	private void setupButtons(View root, final SeekBar seeker) {
		final ImageView increaseButton = root.findViewById(R.id.article_font_resize_increase_button);
		final ImageView decreaseButton = root.findViewById(R.id.article_font_resize_decrease_button);
		increaseButton.setOnClickListener(v -> {
			int progress = seeker.getProgress();
			// Caps at 4. setProgress then fires onProgressChanged, so each tap reaches the
			// activity; at progress 4 a tap on increase changes nothing.
			if(progress < 4)
				seeker.setProgress(++progress);
		});
		decreaseButton.setOnClickListener(v -> {
			int progress = seeker.getProgress();
			// Stops at 0, the lower end.
			if(progress > 0)
				seeker.setProgress(--progress);
		});
	}

}
