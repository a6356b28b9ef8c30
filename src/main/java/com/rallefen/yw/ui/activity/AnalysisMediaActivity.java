package com.rallefen.yw.ui.activity;

import android.os.Bundle;

import com.rallefen.framework.camera.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Reports page starts, ends, resumes and pauses to MobclickAgent unless a subclass returns false from
 * isOpenAnalysis.
 */
public class AnalysisMediaActivity extends BaseActivity{

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override protected void onResume() {
        super.onResume();
        //友盟数据统计
        if (isOpenAnalysis()) {
            //页面统计
            MobclickAgent.onPageStart(statisticsName()); //统计页面
            MobclickAgent.onResume(this); //统计页面
        }
    }


    @Override protected void onPause() {
        super.onPause();
        //友盟数据统计
        if (isOpenAnalysis()) {
            //页面统计
            MobclickAgent.onPageEnd(statisticsName()); //统计页面
            MobclickAgent.onPause(this); //统计页面
        }
    }

    /**
     * 判断是否开启友盟统计功能
     */
    protected boolean isOpenAnalysis() {
        return true;
    }

    /**
     * 自身页面在友盟上显示的名称
     */
    protected String statisticsName() {
        // The default page name is the concrete subclass's simple name, so each screen is reported
        // separately.
        return this.getClass().getSimpleName();
    }

}
