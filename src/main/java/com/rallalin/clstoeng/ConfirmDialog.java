/*
 * Builds a two-button confirmation dialog that shows a message and an info line. Each button
 * dismisses the dialog before calling the ConfirmHandler, so the dialog is already closing when
 * the handler runs. The first constructor keeps the layout's button labels and reports reqId
 * through the one-argument callbacks; the second sets both labels and uses the no-argument
 * callbacks.
 */
package com.rallalin.clstoeng;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {
	public ConfirmDialog(Context context, String msg, String info, String reqId, ConfirmHandler handler) {
		super(context);
		// Requested before setContentView, as window features cannot be added once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.confirm_dialog);
		
		TextView message = findViewById(R.id.message);
		TextView textinfo = findViewById(R.id.info);
		Button oke = findViewById(R.id.oke);
		
		message.setText(msg);
		textinfo.setText(info);
		
		oke.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
				handler.onClickOk(reqId);
			}
		});
		
		Button cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
				handler.onClickCancel(reqId);
			}
		});
	}
	
	public ConfirmDialog(Context context, String msg, String info, String labelOk, String labelCancel, String reqId, ConfirmHandler handler) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.confirm_dialog);
		
		TextView message = findViewById(R.id.message);
		TextView textinfo = findViewById(R.id.info);
		Button oke = findViewById(R.id.oke);
		
		message.setText(msg);
		textinfo.setText(info);
		oke.setText(labelOk);
		
		oke.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
				// The no-argument variant is called here, so a handler needs both overloads of
				// each callback to serve both constructors.
				handler.onClickOk();
			}
		});
		
		Button cancel = findViewById(R.id.cancel);
		cancel.setText(labelCancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
				handler.onClickCancel();
			}
		});
	}
}
