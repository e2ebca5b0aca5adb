/*
 * Button callbacks for ConfirmDialog; the reqId overloads serve its shorter constructor.
 */
package com.rallalin.clstoeng;

public interface ConfirmHandler {
	void onClickOk();
	void onClickCancel();
	void onClickOk(String reqId);
	void onClickCancel(String reqId);
}
