/*
 * Passes the result of each server request to the action's listener, and starts re-login when the
 * server answers "3" (not logged in). The first "3" runs an automatic login through
 * LoginProcessor. If that login returns "1", the action is flagged and run again; otherwise the
 * login screen opens. Results coded "-1" are not passed on.
 */
package com.rallefen.yw.common.authentication;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.authentication.BaseActionTask;
import com.rallefen.framework.authentication.BaseLoginProcessor;
import com.rallefen.framework.model.ActionModel;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.ui.activity.MainActivity;

/**
 * 封装的基本执行类，与服务端交互的通信model/Dao层都使用此做鉴权与交互
 */
public class ActionTask extends BaseActionTask<ActionResult>{

	protected ActionTask() {
		super();
	}

	/**
	 * 执行与服务端交互，带反馈的相关数据结果
	 */
	@Override
    protected void doResultCallBack(ActionResult result, ActionModel action) {
        // Nothing is delivered, and no login handling starts, when the action or its listener is
        // null.
        if (action != null) {
                IActionListener listener = (IActionListener) action.getListener();
                if (listener != null) {
                        // A null result still reaches the listener as an error, through an empty
                        // ActionResult.
                        if (result == null) {
                                listener.onError(new ActionResult());
                        } else if ("3".equals(result.ResultCode)) {
                        	EvtLog.d(TAG, "接口返回未登录");
                           // Example: a first "3" with isAfterAutoLogin false starts auto-login;
                           // once a successful auto-login reruns the action, a second "3" opens
                           // the login screen instead, which ends the retry.
                           if(action.isAfterAutoLogin()){
                        		LoginProcessor.getInstance().processorToLogin(action);
                           }else{
                        	   LoginProcessor.getInstance().executeAutoLoginTask(action);
                           }
                        	
                            
                        } else {
                                EvtLog.d(TAG,"AsyncRun onBack...");
                                if ("1".equals(result.ResultCode)) {
                                	listener.onSuccess(result);
                                } else if (!"-1".equals(result.ResultCode)) {
                                    listener.onError(result);
                                }
                        }
                }
        }
    }
	/**
	 * Shows the result's ResultObject as a centred short toast on the UI thread, then sends the
	 * user to login with a MainActivity intent using FLAG_ACTIVITY_CLEAR_TOP and the
	 * Exit_To_Cancel_Apk type.
	 */
	private void doNotVerify(final Activity activity, final ActionResult result){
		if(result != null){
			try {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						String info = (String) result.ResultObject;
						Toast toast = Toast.makeText(activity, info, Toast.LENGTH_SHORT);
						TextView message = (TextView) toast.getView().findViewById(android.R.id.message);   
						message.setGravity(Gravity.CENTER);
						toast.show();
					}
					
				});
				
			} catch(ClassCastException e){
				
			}
			
		}
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		new ActionProcessor().jumpToLoginActivity(activity, intent, 
		        BaseLoginProcessor.LOGIN_TYPE.Exit_To_Cancel_Apk);
	}
	@Override
	protected void doAutoLoginCallBack(ActionResult result, ActionModel<?> action) {
		if (action != null) {
			 IActionListener listener = (IActionListener) action.getListener();
	        //这里应该判断自动登录的结果
	         if(listener != null){	
	        	 // A missing auto-login result, or any code other than "1" and "-1", falls back to
	        	 // the interactive login; "-1" does nothing.
	        	 if (result == null) {
                     LoginProcessor.getInstance().processorToLogin(action);
             } else if ("1".equals(result.ResultCode)) {
                     // Set before rerunning so that a later "3" in doResultCallBack goes to the
                     // login screen rather than starting auto-login again.
                     action.setIsAfterAutoLogin(true);
	            	LoginProcessor.getInstance().doAction(action, false);
            }else if (!"-1".equals(result.ResultCode)){
            	LoginProcessor.getInstance().processorToLogin(action);
            }
         }
		}
	}
	@Override
	protected void doLoginCancelAction(ActionModel<?> action) {
		if (action != null) {
			 IActionListener listener = (IActionListener) action.getListener();
			 if(listener != null){	
				 ActionResult result = new ActionResult();
				 // Code "3" tells the listener that the login was cancelled.
				 result.ResultCode = "3";
				 //取消登录后，返回错误码，交互层应该不提示错误信息
				 listener.onError(result);
			 }
		}
	}
	@Override
	protected ActionResult doAutoLoginReq() {
		return UserReq.instance().autoLogin();
	}

	
}
