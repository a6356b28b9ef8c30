/*
 * A button that toggles an award on a shared item and shows its count. sendAwardReq stores the
 * callback and passes the request to ActionProcessor. Its success or error callback becomes a
 * Message on mHandler, and the handler calls the AwardCallBack on its own thread. showAwardCount
 * is separate and only redraws from a SharedModel; the button does not change its own text or
 * background after a request. Each button keeps one callback, so a second request replaces the
 * callback for any request still pending.
 */
package com.rallefen.yw.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SharedModel;

/**
 * 我送/我赞
 */
public class AwardButton extends Button {
	
	//点赞/取消赞成功
	private static final int DO_AWARD_SUCCESS = 100;
	//点赞/取消赞失败
	private static final int DO_AWARD_FAILE = -100;
	
	private AwardCallBack mCallBack;

	public AwardButton(Context context) {
		super(context);
	}

	public AwardButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AwardButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	/**
	 * 赞/我送
	 * @param act 当前activity
	 * @param position 在列表中的位置
	 * @param obj 当前赞/送的对象
	 * @param callBack 赞/送成功后的回调函数
	 */
	public void sendAwardReq(Activity act, long position, SharedModel obj, AwardCallBack callBack){
		mCallBack = callBack;
		// active is the new state: an item already awarded sends 0 to withdraw, otherwise 1 to
		// award.
		doAward(act, position, obj.getMember_share_id(), obj.is_award()?0:1);
	}
	
	
	/**
	 * 显示赞/送的结果
	 * @param position 在列表中的位置
	 * @param shareModel 赞/送的对象
	 */
	public void showAwardCount(long position, SharedModel shareModel){
		setTag(R.id.id, shareModel.getMember_share_id());
		setTag(R.id.position, position);
		// Counts of zero or below show no number; for example 3 shows "3", while 0 shows an empty
		// label.
		setText((shareModel.getAward_count() <= 0)?"":shareModel.getAward_count()+"");
		
		if(shareModel.is_award()){
			setBackgroundResource(R.drawable.tongyong_zan_down);
		}else{
			setBackgroundResource(R.drawable.tongyong_zan_up);
		}
		
		// A count of zero or below overrides the awarded state: is_award true with count 0 still
		// shows tongyong_zan.
		if(shareModel.getAward_count() <= 0){
			setBackgroundResource(R.drawable.tongyong_zan);
		}
	}
	
	
	private void doAward(final Activity act, final long position, final String shareId, final int active){
		ActionProcessor processor = new ActionProcessor();
		processor.startAction(act, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
                // Both outcomes go through mHandler, so callbacks reach the handler's thread
                // whatever thread ActionProcessor uses.
                sendMsg(active, position, DO_AWARD_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMsg(active, position, DO_AWARD_FAILE, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				return DishReq.instance().doAward(shareId, active);
			}
		});
	}
	
	private void sendMsg(int active, long position, int what, ActionResult result){
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = result;
		// position is narrowed to int for arg1, and active rides along in arg2.
		msg.arg1 = (int)position;
		msg.arg2 = active;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the button.
	 */
	private Handler mHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		ActionResult result = (ActionResult)msg.obj;
            switch(msg.what){
            	case AwardButton.DO_AWARD_FAILE:
            		if(mCallBack != null){
            			// A failure always reports isAward 0, whatever action was attempted.
            			mCallBack.awardFaile(AwardButton.this, msg.arg1, 0);
            		}
            		break;
            		
            	case AwardButton.DO_AWARD_SUCCESS:
            		int isAward = msg.arg2;
            		if(mCallBack != null){
            			mCallBack.awardSuccess(AwardButton.this, msg.arg1, isAward);
            		}
            		break;
            }
    	}
    };
	
	
	/**
	 * 赞/我送 回调函数
	 */
	public static interface AwardCallBack {
		
		/**
		 * 成功
		 * @param button 赞/我送按钮
		 * @param position 所在列表的位置
		 * @param isAward 0取消赞/送 1赞我送
		 */
		public void awardSuccess(Button button, int position, int isAward);
		
		
		/**
		 * 失败
		 * @param button 赞/我送按钮
		 * @param position 所在列表的位置
		 * @param isAward 0取消赞/送 1赞我送
		 */
		public void awardFaile(Button button, int position, int isAward);
	}
}
