/*
 * Shows the dates that can be ordered for, as given by the default location for
 * CartManager.orderType. Each date is a button with the day of month, labelled "Today" or a
 * weekday name. The first row is highlighted when nothing is selected; otherwise the row on the
 * same day as selectedDate is. Tapping a date highlights it, clears CartManager's scheduledTime,
 * reports the date to the DateSelectionListener and redraws every row so the previous highlight is
 * repainted.
 */
package app.adapters;

import app.interfaces.DateSelectionListener;
import app.order.CartManager;
import app.order.OrderConfig;
import app.config.ThemeColors;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.backend.TimeUtils;

import freshbytes.sliceeat.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<Calendar> dates;
    /**
     * Null means no explicit choice, in which case position 0 is drawn highlighted.
     */
    Calendar selectedDate;
    DateSelectionListener listener;

    public DateListAdapter(Context context, Calendar selectedDate, DateSelectionListener listener) {
        this.selectedDate = selectedDate;
        this.listener = listener;
        this.dates = OrderConfig.getDefaultLocation().getAvailableDates(CartManager.orderType);
    }


    public void setSelectedDate(Calendar date) {
        this.selectedDate = date;
        this.dates.clear();
        // The dates are fetched again so the rows follow the current CartManager.orderType.
        this.dates = OrderConfig.getDefaultLocation().getAvailableDates(CartManager.orderType);
        notifyDataSetChanged();
    }

    /**
     * This also stores the date as selected, so the next full redraw keeps the highlight on it.
     * Passing null keeps the first-row default.
     */
    void highlightDate(DateViewHolder holder, Calendar date) {
        this.selectedDate = date;
        holder.dateButton.setBackgroundColor(ThemeColors.primaryColor);
        holder.dateButton.setTextColor(Color.WHITE);
        holder.dateText.setTextColor(ThemeColors.primaryColor);
    }


    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DateViewHolder dateHolder = (DateViewHolder) holder;
        final Calendar day = dates.get(position);
        // "d" gives the day of month without a leading zero, for example 5 for the 5th.
        String date = (String) DateFormat.format("d", day);
        dateHolder.dateButton.setText(date);
        String dayName = TimeUtils.isToday(day) ? "Today" : TimeUtils.dayName(day.get(Calendar.DAY_OF_WEEK));
        dateHolder.dateText.setText(dayName);

        if (selectedDate == null && position == 0) {
            highlightDate(dateHolder, null);
        } else if (selectedDate != null && day != null && TimeUtils.isSameDay(selectedDate, day)) {
            highlightDate(dateHolder, day);
        } else {
            // The colours are reset explicitly because a recycled holder may still carry highlight
            // colours.
            dateHolder.dateButton.setBackgroundColor(Color.WHITE);
            dateHolder.dateButton.setTextColor(Color.BLACK);
            dateHolder.dateText.setTextColor(Color.BLACK);
        }

        dateHolder.dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightDate(dateHolder, day);
                // Clearing scheduledTime before notifying means the listener sees the new date
                // with no time chosen.
                CartManager.getInstance().scheduledTime = null;
                listener.onDateSelected(day);
                // A full redraw repaints the previously highlighted row white.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.future_order_date_item, parent, false);
        return new DateViewHolder(view);
    }

    public class DateViewHolder extends RecyclerView.ViewHolder{
        public TextView dateText;
        public Button dateButton;

        public DateViewHolder(View itemView) {
            super(itemView);
            this.dateText = (TextView) itemView.findViewById(R.id.sch_date_txt);
            this.dateButton = (Button) itemView.findViewById(R.id.sch_date_btn);
        }
    }


}
