/*
 * Callback contract for dialog create, OK, cancel and control events, each given the Dialog and a
 * content object.
 */
package cn.drarorio.utils;

import android.app.Dialog;

/**
 * Func:提示框监听事件
 */
public interface IDialogAlertListener
{
	 void onDialogCreate(Dialog dialog,Object content);
     void onDialogOk(Dialog dialog,Object content);
     void onDialogCancel(Dialog dialog,Object content);
     void onDialogControl(Dialog dialog,Object content);
}
