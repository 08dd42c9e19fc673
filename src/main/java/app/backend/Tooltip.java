/*
 * Shows a text tooltip in a non-interactive PopupWindow beside an anchor view. It can dismiss
 * itself after three seconds through a delayed Handler message.
 */
package app.backend;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import freshbytes.sliceeat.R;

public class Tooltip {
	
	private PopupWindow popup;
	private View view;
	
	public Tooltip(Context context, String notes) {
		popup = new PopupWindow(context);
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.tooltip_right, null);
		
		TextView text = (TextView)view.findViewById(R.id.tooltip_text);
		// The maximum width is in pixels.
		text.setMaxWidth(400);
		text.setText(notes);
	}
	
	/*
	 * Show TooltipView on given view object. Pass true for autoHide parameter to make tooltip to 
	 * hide automatically in 3 seconds. Pass false to leave it showing.
	 */
	
	public void show(View anchorView, boolean autoHide) {
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setWidth(LayoutParams.WRAP_CONTENT);       
		popup.setOutsideTouchable(true);			
		// Not touchable or focusable, so touches pass through to the views underneath and focus
		// stays where it was.
		popup.setTouchable(false);
		popup.setFocusable(false);
		popup.setBackgroundDrawable(null);
		popup.setContentView(view);
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);		
		Rect anchorRect=new Rect(location[0], location[1],
				location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
		view.measure(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The popup's top-left corner goes at the anchor's top-right corner in screen coordinates.
		// For example, an anchor at (100, 200) that is 50 px wide puts the popup at (150, 200).
		int positionX = anchorRect.right;
		int positionY = anchorRect.top;
		popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, positionX, positionY);
		
		if (autoHide) {
			dismissHandler.sendEmptyMessageDelayed(100, 3000);	
		}
	}
	
	/**
	 * Created without an explicit Looper, so the Tooltip must be built on a thread that has one.
	 * Message 100 is the only one handled.
	 */
	private Handler				dismissHandler				= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}
			}
		}
	};
}
