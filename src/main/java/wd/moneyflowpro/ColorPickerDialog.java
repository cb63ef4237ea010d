/*
 * Shows twelve colour buttons, four to a row, on a background of the starting colour; a tap hands
 * that button's colour to the listener and closes the dialog.
 */
package wd.moneyflowpro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Dialog offering a grid of colours; the one tapped goes to the listener and the dialog closes.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * The order matters: the grid is laid out in this order, so a button's row and column give its
	 * index here.
	 */
	static final int[] COLORS = new int[] {
		0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFFAADD33,
		0xFF00FF00, 0xFF009933, 0xFF80FFFF, 0xFF0000FF,
		0xFF3300FF, 0xFF8080C0, 0xFFFF00FF, 0xFF000000 };

	private final OnColorChangedListener Listener;
	private final int InitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		Listener = listener;
		InitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.category_form_color_picker_text);
		LinearLayout Grid = new LinearLayout(getContext());
		Grid.setOrientation(LinearLayout.VERTICAL);
		// The starting colour shows only as the grid's background; no button is marked as chosen.
		Grid.setBackgroundColor(InitialColor);
		Grid.setPadding(8, 8, 8, 8);
		LinearLayout Row = null;
		for (int I = 0; I < COLORS.length; I++) {
			// Index 0, 4 and 8 each start a new row, so the twelve colours fill three rows of
			// four.
			if (I % 4 == 0) {
				Row = new LinearLayout(getContext());
				Grid.addView(Row);
			}
			// Copied into a final local so each click listener keeps its own colour.
			final int Color1 = COLORS[I];
			Button B = new Button(getContext());
			B.setBackgroundColor(Color1);
			B.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Listener.colorChanged(Color1);
					dismiss();
				}
			});
			// Each button asks for 64 by 64 pixels with weight 1, so the four buttons share a
			// row's width evenly.
			Row.addView(B, new LinearLayout.LayoutParams(64, 64, 1));
		}
		setContentView(Grid);
	}
}
