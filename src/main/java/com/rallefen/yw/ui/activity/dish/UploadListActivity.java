/*
 * Lists the pending share uploads held in MainActivity.mUploadList and lets the user cancel or
 * retry each one. Row buttons in UploadListAdapter call this activity's onClick with the row index
 * stored under the R.id.position tag. Each change to the list is announced with a
 * refresh_upload_list broadcast, which this activity also receives in order to redraw. Upload
 * progress callbacks redraw the list as well.
 */
package com.rallefen.yw.ui.activity.dish;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.UploadShareModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.ui.adapter.UploadListAdapter;

public class UploadListActivity extends ActivityBase implements View.OnClickListener {
    private static final String TAG = UploadListActivity.class.getSimpleName();// 带上自己的类名

    private ListView mLVListView;
    private UploadListAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_list_layout);

        this.initViews();
        this.initTitleViews();
    }

    private void initTitleViews() {
        TextView textView = (TextView) this
                .findViewById(R.id.tv_title_with_back_title_btn_mid);
        textView.setText("上传");

        findViewById(R.id.ll_title_with_back_title_btn_left).setOnClickListener(
                this);
    }

    private void initViews() {
        mLVListView = (ListView) this.findViewById(R.id.list);
        // The adapter is given the static upload list itself, so changes made elsewhere appear
        // once notifyDataSetChanged runs.
        mListAdapter = new UploadListAdapter(this, MainActivity.mUploadList);
        // Routes the cancel and reload buttons of each row to onClick.
        mListAdapter.setmOnClickListener(this);
        mLVListView.setAdapter(mListAdapter);
    }


    @Override
    public void onClick(View v) {
        int position;
        switch (v.getId()) {
            case R.id.iv_cancle:
                position = (Integer) v.getTag(R.id.position);
                // position is an int, so List.remove(int) removes by index, not by object.
                MainActivity.mUploadList.remove(position);
                this.sendBroadCastV("com.rallefen.yw.refresh_upload_list", null);
                break;

            case R.id.ll_title_with_back_title_btn_left:
                this.finish();
                break;

            case R.id.iv_reload:
                position = (Integer) v.getTag(R.id.position);
                // The get below runs only for a position that is inside the list.
                if (position >= 0 && position < MainActivity.mUploadList.size()) {
                    UploadShareModel uploadShareModel = MainActivity.mUploadList.get(position);
                    // The status is reset to 0 before the model is broadcast again on
                    // upload_shared.
                    uploadShareModel.setStatus(0);
                    this.sendBroadCastV("com.rallefen.yw.refresh_upload_list", null);
                    this.sendBroadCastP("com.rallefen.yw.upload_shared", uploadShareModel);
                }

                break;
            default:
                break;
        }
    }

    /*************** 广播接收的实现逻辑 ****************/
    protected void processBroadReceiver(String action, Object object) {
        if (StringUtil.isNullOrEmpty(action)) {
            return;
        }

        // The adapter check covers a broadcast that arrives before initViews has created the
        // adapter.
        if (action.equals("com.rallefen.yw.refresh_upload_list") && mListAdapter != null) {
            EvtLog.d(TAG, action);
            mListAdapter.notifyDataSetChanged();
        }
    }

    public boolean ismIsUseBroadcase() {
        return true;
    }

    @Override
    protected void fileUploadOnCompleted(String id, int responseCode, String response) {
        EvtLog.d(TAG, "fileUploadOnCompleted");
    }

    @Override
    protected void fileUploadOnError(String id, Exception ex) {
        EvtLog.d(TAG, "fileUploadOnError");
    }

    @Override
    protected void fileUploadOnProgress(String id, int progress) {
        EvtLog.d(TAG, "fileUploadOnProgress");
        // Progress callbacks redraw every row so each upload's state stays current.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }
}
