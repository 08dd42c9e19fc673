/*
 * Lists saved payment cards in a RecyclerView added to the base container, with an add-card link
 * and an Edit/Done button. Adding a card opens AddCardDetailActivity with request code 100, and an
 * OK result refreshes the list, as does every resume. The edit button flips the adapter between
 * select mode and normal mode.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PaymentCardAdapter;

import app.config.ThemeColors;

import freshbytes.sliceeat.R;

public class PaymentCardListActivity extends BaseActionBarActivity {

    RecyclerView cardRecyclerView;
    PaymentCardAdapter cardAdapter;
    TextView addCardText;

    @Override
    protected void toggleEditMode() {
        boolean selectMode = true;
        // The button's current label picks the next state: Edit becomes Done with select mode on,
        // and any other label becomes Edit with select mode off.
        if (editButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.edit))) {
            editButton.setText(getResources().getString(R.string.done));
        } else {
            editButton.setText(getResources().getString(R.string.edit));
            selectMode = false;
        }
        cardAdapter.setSelectMode(selectMode);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful add-card result refreshes here; cancelled results leave the list
        // alone, though onResume refreshes anyway.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            cardAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addNewCard:
                Intent intent = new Intent(context, AddCardDetailActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.edit:
                toggleEditMode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
        setTitles("Payment Cards", null);
        setMode(ActionBarMode.Edit);
        setFooterHidden(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is set by setupViews in onCreate; the null check skips the refresh if it is
        // not yet set.
        if (cardAdapter != null)
            cardAdapter.notifyDataSetChanged();
    }

    public void setupViews() {
        LinearLayout baseContainer = findViewById(R.id.base_container);
        View cardListView = getLayoutInflater().inflate(R.layout.payment_card_list_screen, null);
        baseContainer.addView(cardListView);
        cardRecyclerView = (RecyclerView) findViewById(R.id.cardList);
        addCardText = (TextView) findViewById(R.id.addNewCard);
        addCardText.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        cardRecyclerView.setLayoutManager(layoutManager);
        cardAdapter = new PaymentCardAdapter(context, false);
        cardRecyclerView.setAdapter(cardAdapter);
        // A divider is drawn between rows along the layout manager's orientation, which is
        // vertical by default.
        androidx.recyclerview.widget.DividerItemDecoration dividerBwRows = new androidx.recyclerview.widget.DividerItemDecoration(cardRecyclerView.getContext(),
                layoutManager.getOrientation());
        cardRecyclerView.addItemDecoration(dividerBwRows);
        addCardText.setTextColor(ThemeColors.primaryColor);
    }
}
