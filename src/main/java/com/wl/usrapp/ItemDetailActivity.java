/*
 * Lets the user build or edit one cart line for a menu item: quantity, option choices and chef
 * instructions. The result is added to the cart or replaces an existing line. onCreate reads the
 * intent: a "position" other than -1 means editing, and a copy of that cart item is worked on.
 * Otherwise a new CartItem with quantity 1 is built from "item_id". initViews then fills the
 * images, text, quantity controls and option list. onClick sends the buttons to the quantity and
 * add handlers, and only onAddToCart writes to the cart.
 */
package com.wl.usrapp;

import app.order.CartItem;
import app.order.CartManager;
import app.order.ItemDetail;
import app.order.OrderConfig;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ExpandableOptionAdapter;
import app.adapters.ImagePagerAdapter;
import app.backend.AppUtils;

import freshbytes.sliceeat.R;

import app.config.ThemeColors;

import java.util.ArrayList;

public class ItemDetailActivity extends BaseActionBarActivity {

    /**
     * -1 means a new item; any other value is the cart index being edited.
     */
    int position = -1;
    CartItem cartItem;
    CartManager cart = CartManager.getInstance();

    TextView qtyLabel;
    EditText chefInstructionEdit;

    /**
     * The footer reads UPDATE when editing an existing line and "Add to order" otherwise.
     */
    private void updateActionButton(){
        String text = isEditing() ? "UPDATE" : "Add to order";
        setFooterText(text);
        footerButton.setEnabled(true);
        setFooterVisible(true);
    }

    private boolean isEditing(){
        return position != -1;
    }

    private void refreshQty(){
        qtyLabel.setText(String.valueOf(cartItem.getQuantity()));
    }

    /**
     * Two checks run in order. An unmet minimum option choice shows the conditions dialog and
     * stops. An availability message for the cart's scheduled time offers SCHEDULE, which opens
     * ScheduleOrderActivity and leaves the item out of the cart. Only when both pass are the
     * instructions copied in and the item stored.
     */
    private void onAddToCart(){

        String error = cartItem.getItemOptions().getFirstMinChooseError();
        if (error != null) {
            AppUtils.showConditionsDialog(this,this,error,"");
            return;
        }

        error = cartItem.getMenuItem().getAvailabilityMessage(CartManager.getInstance().scheduledTime);
        if(error != null){
            new AlertDialog.Builder(context)
                    .setTitle("")
                    .setMessage(error)
                    .setPositiveButton("SCHEDULE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent i = new Intent(context,ScheduleOrderActivity.class);
                            startActivity(i);
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }
        else
        {
            cartItem.setInstructions(chefInstructionEdit.getText().toString());

            // Editing replaces the line at its original index with the working copy; a new item is
            // added instead.
            if (isEditing()) cart.setItem(cartItem, position);
            else cart.addItem(cartItem);

            // Turning clicks off before finishing stops a second tap from storing the item again
            // while the screen closes.
            footerButton.setClickable(false);
            finish();
        }
    }

    /**
     * Quantity never goes below 1: at 1 the decrement leaves it unchanged.
     */
    private void decrementQty(){
        int qty = cartItem.getQuantity();
        if(qty > 1) qty--;
        cartItem.setQuantity(qty);
        refreshQty();
    }

    /**
     * Quantity has no upper limit here.
     */
    private void incrementQty(){
        int qty = cartItem.getQuantity();
        qty++;
        cartItem.setQuantity(qty);
        refreshQty();
    }

    /**
     * Uses the expandable adapter only to make views. Each group view and then all of its child
     * views are appended in order to a plain LinearLayout, so every group appears expanded. Null
     * convertView and parent make every view new.
     */
    private void addOptions(LinearLayout optionList, ExpandableOptionAdapter adapter){
        int count = adapter.getGroupCount();
        for(int i=0;i<count;i++){
            View group = adapter.getGroupView(i,true,null,null);
            optionList.addView(group);
            int childCount = adapter.getChildrenCount(i);
            for(int j=0; j<childCount; j++){
                View child = adapter.getChildView(i,j,true,null,null);
                optionList.addView(child);
            }
        }
    }

    private void initViews(){

        LinearLayout baseLayout = (LinearLayout) findViewById(R.id.base_container);
        LayoutInflater inflater = getLayoutInflater();
        View itemDetailView = inflater.inflate(R.layout.activity_item_detail, null);
        baseLayout.addView(itemDetailView);

        ViewPager viewPager = (ViewPager) itemDetailView.findViewById(R.id.view_pager);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The image pager takes half the screen height.
        params.height = getScreenHeight() / 2;
        viewPager.setLayoutParams(params);
        CirclePageIndicator titleIndicator = (CirclePageIndicator) itemDetailView.findViewById(R.id.indicator);


        ArrayList<String> urlLst = cartItem.getMenuItem().getImageUrls();
        // With no image list the pager and its indicator are both removed from layout.
        if(urlLst != null) {
            viewPager.setAdapter(new ImagePagerAdapter(this,cartItem.getMenuItem().getImageUrls()));
            titleIndicator.setViewPager(viewPager);
        }
        else{
            viewPager.setVisibility(View.GONE);
            titleIndicator.setVisibility(View.GONE);
        }

        ((TextView)itemDetailView.findViewById(R.id.group_name)).setText(cartItem.getMenuItem().getGroup().getGroupName());
        ((TextView)itemDetailView.findViewById(R.id.itemNameText)).setText(cartItem.getMenuItem().getName());
        ((TextView)itemDetailView.findViewById(R.id.itemPriceText)).setText(AppUtils.formatCurrency(cartItem.getMenuItem().getPrice()));
        ((TextView)itemDetailView.findViewById(R.id.itemDescText)).setText(cartItem.getMenuItem().getDescription());

        Button btnDecr = (Button)itemDetailView.findViewById(R.id.decrItemQty);
        btnDecr.setOnClickListener(this);

        Button btnIncr = (Button)itemDetailView.findViewById(R.id.incrItyQty);
        btnIncr.setOnClickListener(this);

        qtyLabel = (TextView)itemDetailView.findViewById(R.id.qty_label);
        refreshQty();

        LinearLayout chefBg = (LinearLayout)itemDetailView.findViewById(R.id.chef_ins_bg);
        chefBg.setBackgroundColor(ThemeColors.secondaryColor2);
        // When the theme hides chef instructions, this block is set to GONE; otherwise it keeps
        // its layout visibility.
        if(ThemeColors.isChefInstructionHidden()){
            chefBg.setVisibility(!ThemeColors.isChefInstructionHidden() ? View.VISIBLE : View.GONE);
        }

        chefInstructionEdit = (EditText)itemDetailView.findViewById(R.id.editChefInstruction);
        // The field is prefilled with the item's existing instructions, which are empty for a new
        // item.
        chefInstructionEdit.setText(cartItem.getInstructions());

        LinearLayout detailLayout = (LinearLayout)itemDetailView.findViewById(R.id.mainLL);

        footerButton.setOnClickListener(this);

    LinearLayout optionList = (LinearLayout)itemDetailView.findViewById(R.id.optionList);
    ExpandableOptionAdapter optionAdapter = new ExpandableOptionAdapter(this, cartItem.getItemOptions());
    addOptions(optionList,optionAdapter);
}

    @Override
    protected void bindViews() {
        super.bindViews();
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitles(OrderConfig.getDefaultLocation().name,OrderConfig.getDefaultLocation().getAddress());
        setMode(ActionBarMode.None);

        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt("position",-1);
        // Editing a copy keeps the cart line unchanged until UPDATE is pressed, so leaving with
        // back discards the edits.
        if (isEditing()) cartItem = cart.getItem(position).copy();
        else{
            String itemId = bundle.getString("item_id");
            ItemDetail item = OrderConfig.getDefaultLocation().getMenu().findItem(itemId);
            // The item must exist in the current menu, because its option categories are read
            // straight from it.
            cartItem = new CartItem(item,item.getOptionCategories(),1,"");
        }

        // The footer is set up before initViews, and initViews then points the footer button at
        // onClick.
        updateActionButton();
        initViews();
    }

    @Override
    protected void applyTheme(){
        super.applyTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.incrItyQty:{
                incrementQty();
            }
            break;

            case R.id.decrItemQty:{
                decrementQty();
            }
            break;


            case R.id.footer_btn:
            {
                onAddToCart();
            }
            break;

            case R.id.btnDialogOk:
            {
                // The dialog's OK button closes whichever dialog AppUtils is currently showing.
                AppUtils.dismissCurrentDialog();
            }
            break;

        }
    }
}
