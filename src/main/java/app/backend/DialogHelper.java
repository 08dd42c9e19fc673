/*
 * Builds two custom dialogs: a one-button message box that can close its Activity, and a location
 * search form whose result goes to the public SearchListener. The search dialog keeps zip code and
 * city/state entries apart by clearing the other fields on touch. It reports either a zip, a city
 * and state, or three empty strings.
 */
package app.backend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import freshbytes.sliceeat.R;
import app.config.ThemeColors;

public class DialogHelper {
	/**
	 * Holds the dialog last built by showSearchDialog so that the search button can dismiss it.
	 */
	Dialog dialog;
	public SearchListener listener;

	public interface SearchListener { public void onSearch(String zip, String city, String state); }

	public static void showMessageDialog(final Context context, String message, final boolean finishActivity) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dialog_custom);

		Button dialogButton = (Button) dialog.findViewById(R.id.btnDialogOk);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// When this is true, context must be an Activity or the cast fails.
				if (finishActivity) {
					((Activity) context).finish();
				}
			}
		});

		TextView txtDialogMessage = (TextView) dialog.findViewById(R.id.txtDialogMessage);
		txtDialogMessage.setText(message);
		dialog.show();
	}

	/**
	 * Builds a dialog which lets users search locations by zip code or by city and state.
	 */
	public Dialog showSearchDialog(final Context context) {

		// The dialog is returned unshown, so the caller must call show(). listener must be set
		// before the search button is pressed, because that path calls it directly.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_search);

		Button searchBtn = (Button) dialog.findViewById(R.id.searchDialogBtn);
		LinearLayout myLoctnLinLayout = (LinearLayout) dialog.findViewById(R.id.myLocationLinLayout);
		final EditText zipCodeEdit = (EditText) dialog.findViewById(R.id.zipCodeSearchEdtTxt);
		final EditText cityEdit = (EditText) dialog.findViewById(R.id.citySearchEdtTxt);
		final EditText stateEdit = (EditText) dialog.findViewById(R.id.stateSearchEdtTxt);
		zipCodeEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				cityEdit.setText("");
				stateEdit.setText("");
				// Returning false lets the EditText still handle the touch, so it gains focus and
				// the cursor.
				return false;
			}
		});
		cityEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				zipCodeEdit.setText("");
				return false;
			}
		});
		stateEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				zipCodeEdit.setText("");
				return false;
			}
		});
		ImageView imgVwMapIcon = (ImageView) dialog.findViewById(R.id.dialogMapIconImageVw);
		imgVwMapIcon.setColorFilter(Color.WHITE);
		searchBtn.setBackgroundColor(ThemeColors.primaryColor);
		myLoctnLinLayout.setBackgroundColor(ThemeColors.primaryColor);
		myLoctnLinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three empty strings set this choice apart from a zip or city/state search.
				if (listener != null) listener.onSearch("", "", "");
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String zipCode = zipCodeEdit.getText().toString().trim();
				String city = cityEdit.getText().toString().trim();
				String state = stateEdit.getText().toString().trim();
				// A zip code wins over city and state. Input is trimmed first, so "  " counts as
				// empty and falls through to the city/state check.
				if (zipCode.length() > 0) {
					listener.onSearch(zipCode, "", "");
				}
				else if (state.length() <= 0 || city.length() <= 0) {
					AppUtils.showCenteredToast(context,"Please provide either zipcode or city and state to " +
							 "search locations.");
					// Returning before dismiss keeps the dialog open so the user can correct the
					// input.
					return;
				} else {
					listener.onSearch("", city, state);
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
