/*
 * Lets the user order for the default location either as soon as possible or at a scheduled slot,
 * and choose delivery or pick-up. The chosen slot lives in the static selectedSlot, where null
 * means ASAP; while a day's times are loaded it briefly holds the chosen date, then a slot from
 * slotTimes. onCreate loads the dates, builds the views and restores CartManager's scheduledTime
 * or picks the first slot. The date list, the time spinner and the tab clicks each update
 * selectedSlot and the labels, and the footer button writes selectedSlot back to
 * CartManager.scheduledTime and closes the screen.
 */
package com.wl.usrapp;

import app.order.CartManager;
import app.order.Fulfillment.FulfillmentType;
import app.order.OrderConfig;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.interfaces.DateSelectionListener;

import app.backend.AppUtils;
import app.backend.TimeUtils;

import app.config.ThemeColors;
import app.config.Constants;

import freshbytes.sliceeat.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.adapters.DateListAdapter;

public class ScheduleOrderActivity extends BaseActionBarActivity implements DateSelectionListener, AdapterView.OnItemSelectedListener{

    /**
     * Static, so it outlives this activity instance; null means ASAP. onCreate overwrites it
     * whenever the location has dates.
     */
    public static Calendar selectedSlot;
    ImageView labelIcon;
    TextView asapText, scheduleText, weekdayText, openHoursText;
    TextView deliveryText, pickupText, deliveryUnavailableText;
    TextView scheduleLabel;

    RecyclerView dateList;
    LinearLayout scheduleView, openHoursLayout;
    DateListAdapter dateAdapter;
    ArrayList<Calendar> availableDates;
    Spinner timeSpinner;
    /**
     * Times for the day of selectedSlot; spinner positions match indexes here because
     * populateSlotSpinner builds its labels in this order.
     */
    ArrayList<Calendar> slotTimes;

    private void showScheduleMode() {
        // Coming from ASAP there is no slot, so the first slot of the first date is chosen; an
        // existing slot is kept.
        if (selectedSlot == null) {
            refreshSchedule();
        }

        scheduleText.setBackgroundColor(ThemeColors.primaryColor);
        scheduleText.setTextColor(Color.WHITE);

        asapText.setBackgroundColor(Color.WHITE);
        asapText.setTextColor(ThemeColors.primaryColor);

        labelIcon.setImageResource(R.drawable.calendar);
        scheduleLabel.setText(TimeUtils.formatDateTime(selectedSlot));
        updateDayLabels();
        populateSlotSpinner();
    }

    private void loadAvailableDates() {
        // The result depends on CartManager.orderType, so it must be reloaded after the type
        // changes, as updateOrderTypeUi does.
        availableDates = OrderConfig.getDefaultLocation().getAvailableDates(CartManager.orderType);
    }

    private void refreshSchedule() {
        selectDefaultSlot();
        dateAdapter.setSelectedDate(selectedSlot);
    }

    private void showAsapMode() {
        asapText.setBackgroundColor(ThemeColors.primaryColor);
        asapText.setTextColor(Color.WHITE);

        scheduleText.setBackgroundColor(Color.WHITE);
        scheduleText.setTextColor(ThemeColors.primaryColor);

        labelIcon.setImageResource(R.drawable.time);
        scheduleLabel.setText("As soon as possible");
        selectedSlot = null;
    }

    /**
     * Two steps: the first available date is set so its slots can be loaded, then it is replaced
     * by that day's first slot. Throws if either list is empty; onCreate and updateOrderTypeUi
     * only guard availableDates.
     */
    void selectDefaultSlot() {
        selectedSlot = availableDates.get(0);
        loadSlotTimes();
        selectedSlot = slotTimes.get(0);
    }

    void populateSlotSpinner() {
        int slotIndex = 0;
        // The spinner starts on the cart's saved time, matched by hour, minute and AM/PM only,
        // ignoring the date; for slots 18:00, 18:30 and 19:00 and a saved 18:30 on any day, index
        // 1 is chosen. With no saved time or no match it stays on 0.
        if (slotTimes.size() > 0 && (CartManager.getInstance().scheduledTime != null)) {
            Calendar slotTime = CartManager.getInstance().scheduledTime;
            for (int index = 0; index < slotTimes.size(); index++) {
                Calendar cal = slotTimes.get(index);
                if ((cal.get(Calendar.HOUR_OF_DAY) == slotTime.get(Calendar.HOUR_OF_DAY)) &&
                        (cal.get(Calendar.MINUTE) == slotTime.get(Calendar.MINUTE)) &&
                        (cal.get(Calendar.AM_PM) == slotTime.get(Calendar.AM_PM))) {
                    slotIndex = index;
                }
            }
        }

        List<String> slotLabels = new ArrayList<>();
        for (Calendar cal: slotTimes) {
            slotLabels.add(TimeUtils.formatTime(cal));
        }
        ArrayAdapter timeAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, slotLabels);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(timeAdapter);
        timeSpinner.setSelection(slotIndex);
    }

    void loadSlotTimes() {
        // In ASAP mode nothing is loaded and slotTimes keeps its previous contents.
        if (selectedSlot == null) {
            return;
        }

        // For today, slots start from the location's current time; for other days they start at
        // the beginning of that day, using a clone so selectedSlot itself is not passed to
        // startOfDay.
        Calendar selected = OrderConfig.getDefaultLocation().getNow();
        if (!TimeUtils.isToday(selectedSlot)) {
            selected = TimeUtils.startOfDay((Calendar) selectedSlot.clone());
        }
        slotTimes = OrderConfig.getDefaultLocation().getAvailableTimes(CartManager.orderType, selected);
    }

    void updateDayLabels() {
        // The title reads "Today Delivery Hours" for today, otherwise the weekday name followed by
        // " Pick Up Hours" or " Delivery Hours".
        String dayLabel = TimeUtils.isToday(selectedSlot) ? "Today" : TimeUtils.dayName(selectedSlot.get(Calendar.DAY_OF_WEEK));
        String title = dayLabel + ((CartManager.orderType == FulfillmentType.PickUp) ? " Pick Up Hours" : " Delivery Hours");
        weekdayText.setText(title);
        // Hours are looked up by the weekday name even for today, since "Today" is only used for
        // display.
        dayLabel = TimeUtils.dayName(selectedSlot.get(Calendar.DAY_OF_WEEK));
        String hourLabel = TimeUtils.findHoursValue(dayLabel, OrderConfig.getDefaultLocation().getHoursFor(CartManager.orderType));
        openHoursText.setText(hourLabel);
    }

    void confirmSchedule() {
        // Delivery cannot be confirmed at a location without delivery info; the user must switch
        // to pick-up first.
        if (CartManager.orderType == FulfillmentType.Delivery && !OrderConfig.getDefaultLocation().hasDeliveryInfo()) {
            AppUtils.createAlertDialog(context, "Alert!", getString(R.string.DELIVERY_NOT_AVAILABLE), "Ok").show();
            return;
        }

        // A null selectedSlot stores null, recording an ASAP order.
        CartManager.getInstance().scheduledTime = (selectedSlot != null) ? selectedSlot : null;
        finish();
    }

    @Override
    public void onDateSelected(Calendar selectedDate) {
        // Date taps are ignored while the cart already holds a scheduled time.
        if ((selectedDate == null) || CartManager.getInstance().scheduledTime != null) {
            return;
        }

        selectedSlot = selectedDate;
        loadSlotTimes();
        // A newly chosen day always starts at its first available slot.
        selectedSlot = slotTimes.get(0);
        scheduleLabel.setText(TimeUtils.formatDateTime(selectedSlot));
        updateDayLabels();
        populateSlotSpinner();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.asap_txtview) {
            scheduleView.setVisibility(View.INVISIBLE);
            showAsapMode();
        }
        if(view.getId() == R.id.schedule_txtview) {
            scheduleView.setVisibility(View.VISIBLE);
            showScheduleMode();
        }
        if(view.getId() == R.id.ot_delivery_txtview) {
            // Switching to delivery sets a twenty tip and pick-up sets none, before the screen is
            // refreshed for the new type.
            CartManager.orderType=FulfillmentType.Delivery;
            CartManager.getInstance().setTipType(Constants.TIP_TWENTY);
            updateOrderTypeUi();
        }
        if(view.getId() == R.id.ot_pickup_txtview) {
            CartManager.orderType=FulfillmentType.PickUp;
            CartManager.getInstance().setTipType(Constants.TIP_NONE);
            updateOrderTypeUi();
        }
        if(view.getId() == R.id.footer_btn) {
            confirmSchedule();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles(null, null);
        setMode(ActionBarMode.None);
        loadAvailableDates();
        // Views are built only when there is at least one date; otherwise a dialog whose only
        // button closes the screen is shown.
        if (availableDates.size() > 0) {
            setupViews();
            updateOrderTypeUi();
            // updateOrderTypeUi has already picked a default slot; these lines replace it with the
            // cart's saved time or a fresh default, so the screen always opens in schedule mode.
            if (CartManager.getInstance().scheduledTime != null) {
                selectedSlot = CartManager.getInstance().scheduledTime;
                loadSlotTimes();
                dateAdapter.setSelectedDate(selectedSlot);
            } else {
                selectDefaultSlot();
            }
            showScheduleMode();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("")
                    .setMessage("This location is closed for next " + OrderConfig.getScheduleAheadDays() + " days")
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // In ASAP mode the spinner is hidden, and its selection never sets a time.
        if (selectedSlot == null) {
            position = -1;
        }
        if (position >= 0) {
            // position indexes slotTimes directly because the spinner's labels were built from it
            // in order.
            selectedSlot = slotTimes.get(position);
            scheduleLabel.setText(TimeUtils.formatDateTime(selectedSlot));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    public void setupViews() {
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.base_container);
        // The inflated layout must exist before the lookups below, and setupViews must run before
        // updateOrderTypeUi, which uses these views.
        parentLayout.addView(getLayoutInflater().inflate(R.layout.activity_schedule_order, null));
        LinearLayout btmLayout = (LinearLayout) findViewById(R.id.delivery_type_bg);
        btmLayout.setBackgroundColor(ThemeColors.primaryColor);
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.order_type_bg);
        topLayout.setBackgroundColor(ThemeColors.primaryColor);

        openHoursLayout = (LinearLayout) findViewById(R.id.open_hour_layout);
        labelIcon = (ImageView) findViewById(R.id.sch_label_icon);
        scheduleLabel = (TextView) findViewById(R.id.sch_label);
        footerButton.setText("Set");

        asapText = (TextView) findViewById(R.id.asap_txtview);
        asapText.setOnClickListener(this);
        deliveryUnavailableText = (TextView) findViewById(R.id.delv_available);
        deliveryUnavailableText.setTextColor(Color.RED);
        weekdayText = (TextView) findViewById(R.id.textView_weekday);
        openHoursText = (TextView) findViewById(R.id.textView_weekday_openHour);

        scheduleText = (TextView) findViewById(R.id.schedule_txtview);
        scheduleText.setOnClickListener(this);
        deliveryText = (TextView) findViewById(R.id.ot_delivery_txtview);
        deliveryText.setOnClickListener(this);
        pickupText = (TextView) findViewById(R.id.ot_pickup_txtview);
        pickupText.setOnClickListener(this);
        scheduleView = (LinearLayout) findViewById(R.id.schedule_view);

        // Create the datelist and Setup layout manager and adapter
        dateList = (RecyclerView) findViewById(R.id.dateList);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        dateList.setLayoutManager(horizontalLayoutManagaer);
        // The adapter receives the cart's saved time and this activity as its listener, so date
        // taps arrive in onDateSelected.
        dateAdapter = new DateListAdapter(context, CartManager.getInstance().scheduledTime, this);
        dateList.setAdapter(dateAdapter);

        footerButton.setOnClickListener(this);

        timeSpinner = (Spinner) findViewById(R.id.spinner);
        // Spinner selections go to onItemSelected, which updates selectedSlot unless in ASAP mode.
        timeSpinner.setOnItemSelectedListener(this);
    }

    void updateOrderTypeUi() {
        // The unavailable notice is reset first and shown again only for delivery at a location
        // without delivery info, in which case the opening-hours block is hidden.
        deliveryUnavailableText.setVisibility(View.GONE);
        openHoursLayout.setVisibility(View.VISIBLE);
        if (CartManager.orderType == FulfillmentType.PickUp) {
            pickupText.setBackgroundColor(ThemeColors.primaryColor);
            pickupText.setTextColor(Color.WHITE);
            deliveryText.setBackgroundColor(Color.WHITE);
            deliveryText.setTextColor(ThemeColors.primaryColor);
        } else {
            if (!OrderConfig.getDefaultLocation().hasDeliveryInfo()) {
                deliveryUnavailableText.setVisibility(View.VISIBLE);
                openHoursLayout.setVisibility(View.GONE);
            }
            deliveryText.setBackgroundColor(ThemeColors.primaryColor);
            deliveryText.setTextColor(Color.WHITE);
            pickupText.setBackgroundColor(Color.WHITE);
            pickupText.setTextColor(ThemeColors.primaryColor);
        }

        // Changing the order type reloads the dates for that type and resets the selection to the
        // first slot of the first date; ASAP stays ASAP. With no dates for the type, the screen
        // starts again, and onCreate says the location is closed.
        loadAvailableDates();
        if (availableDates.isEmpty()) {
            recreate();
            return;
        }
        boolean asap = (selectedSlot == null);
        // In ASAP mode refreshSchedule still picks a slot, so slotTimes and the day labels are
        // computed for the first date before selectedSlot is cleared again.
        refreshSchedule();
        updateDayLabels();
        if (asap) {
            selectedSlot = null;
        }
        populateSlotSpinner();
    }
}
