/*
 * Before the dialog is shown with a(manager, tag), palettes must be set with a(Palette[]), and the
 * palette to show first can be set with b. onCreateDialog builds a scrolling column with a title
 * and a four-column grid of swatches for each palette. A tap sends the colour to the parent
 * fragment through a_3.a and closes the dialog, and a cancel calls e() instead. The parent
 * fragment must implement a_3, or the cast throws a ClassCastException.
 */
package org.dmfs.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.dmfs.android.colorpicker.palettes.Palette;


/**
 * A dialog that lets the user pick a colour from a number of {@link Palette}s. The result goes to the parent fragment, which
 * implements {@link a_3}.
 */
public class a_2 extends DialogFragment
{
	/**
	 * Receives the picked colour.
	 */
	public interface a_3
	{
		public void a(int color, String palette, String swatchName, String selectionReason);


		/**
		 * The dialog was cancelled.
		 */
		public void e();
	}

	private Palette[] mPalettes;
	private String mPaletteId;


	public void a(Palette[] palettes)
	{
		mPalettes = palettes;
	}


	/**
	 * Sets the palette to show first.
	 */
	public void b(String paletteId)
	{
		mPaletteId = paletteId;
	}


	public void a(FragmentManager manager, String tag)
	{
		show(manager, tag);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// the palettes are no state that a Bundle can hold
		setRetainInstance(true);
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LinearLayout palettes = new LinearLayout(getActivity());
		palettes.setOrientation(LinearLayout.VERTICAL);
		final ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(palettes);
		// Converts 48 dp to pixels, so a density of 2.0 gives swatches of 96 by 96 px.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		for (final Palette palette : mPalettes)
		{
			final TextView title = new TextView(getActivity());
			title.setText(palette.name());
			palettes.addView(title);
			// With no palette id set, equals(null) is false, so the dialog does not scroll.
			if (palette.id().equals(mPaletteId))
			{
				// The scroll is posted so that it runs after layout. Before layout, getTop() is
				// still 0.
				scrollView.post(() -> scrollView.scrollTo(0, title.getTop()));
			}
			GridLayout swatches = new GridLayout(getActivity());
			swatches.setColumnCount(4);
			for (int i = 0; i < palette.size(); ++i)
			{
				final int color = palette.color(i);
				View swatch = new View(getActivity());
				swatch.setBackgroundColor(color);
				swatch.setContentDescription(palette.id() + " " + i);
				swatch.setOnClickListener(v -> {
					((a_3) getParentFragment()).a(color, palette.id(), String.format("#%08x", color), "selected");
					dismiss();
				});
				swatches.addView(swatch, new GridLayout.LayoutParams(new ViewGroup.LayoutParams(size, size)));
			}
			palettes.addView(swatches);
		}
		return new AlertDialog.Builder(getActivity()).setView(scrollView).create();
	}


	@Override
	public void onCancel(DialogInterface dialog)
	{
		// This runs for the back key or a tap outside the dialog. A dismiss after a pick does not
		// call onCancel.
		super.onCancel(dialog);
		((a_3) getParentFragment()).e();
	}
}
