/*
 * Holds the text view for one selected cart-item option. Group rows are limited to one line ending
 * in an ellipsis; other rows keep the layout's own line settings.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import freshbytes.sliceeat.R;

/** Provides references to the Views for displaying selected option. */
class SelectedOptionViewHolder extends RecyclerView.ViewHolder {
    TextView optionText;

    public SelectedOptionViewHolder(View optionView, boolean isGroup) {
        super(optionView);
        this.optionText = optionView.findViewById(R.id.selectedCartItemOption);

        if (isGroup) {
            optionText.setMaxLines(1);
            optionText.setEllipsize(TextUtils.TruncateAt.END);
        }

    }
}
