/*
 * Shows the messages screen: the drawer base layout with activity_notification_messages inflated
 * into its stub, a toolbar, and a drawer tagged Messages. The top-left button shows a back arrow,
 * set in bindViews and set again after setupDrawer.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import freshbytes.sliceeat.R;

public class NotificationMessages extends BaseActionBarActivity {

    @Override
    protected void bindViews() {
        super.bindViews();
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer00base);
        // context is set to this activity before the toolbar, stub and drawer setup that follow
        // use it.
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        ViewStub stub = (ViewStub) findViewById(R.id.includeBase);
        stub.setLayoutResource(R.layout.activity_notification_messages);
        stub.inflate();

        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        setupDrawer(drawerList, "Messages");
        // setupDrawer put the action bar's own menu button in menuButton
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }


}
