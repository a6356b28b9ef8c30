/*
 * Lists the hot shops for one food share, taking the title and share id from the launching intent.
 * Through methods inherited from ListRefreshActivity it puts a ShopListAdapter on the inherited
 * data list and passes ShopReq.getShareHotShopList results on as message 100 or -100. Tapping a
 * row opens ShopDetailActivity with the _shop_id and _shop_name extras that screen reads.
 */
package com.rallefen.yw.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.ShopReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.ShopListModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.adapter.ShopListAdapter;

public class ShopListActivity extends ListRefreshActivity<ShopListModel>
{

    private ShopListAdapter mListAdapter;

    /** 标题名称 */
    private String mTitleName;

    /** 美食分享ID */
    private String mShareId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initVariables(); // 初始化参数
        setTitle(mTitleName); // 设置标题
        if (NetUtil.isNetworkAvailable())
        {
            // Without network only the error view is shown and no list or listener is set up.
            setContentNormalView(); // 具体数据请求、界面绘制；需要等初始化好相关参数后再执行
        }
        else
        {
            setContentNetErrorView();
        }
    }

    /** 初始化参数 */
    private void initVariables()
    {
        Intent intent = getIntent();
        if (null != intent)
        {
            mTitleName = intent.getStringExtra("TitleName");
            mShareId = intent.getStringExtra("_share_id");
        }
    }

    @Override
    protected void initNormalView()
    {
        super.initNormalView();
        // The adapter wraps the list returned by getListData, so rows appear as that list is
        // filled.
        mListAdapter = new ShopListAdapter(this, getListData());
        setAdapter(mListAdapter);
        setListener();
    }

    protected void setListener()
    {
        if (null != getRefreshListView())
        {

            getRefreshListView().getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {

                    // Network is checked before leaving, so no detail screen opens while offline.
                    if (!NetUtil.isNetworkAvailable())
                    {
                        toast(ShopListActivity.this.getString(R.string.network_is_not_available));
                        return;
                    }
                    // The position is checked against the ListView's own adapter, the same one
                    // getItem is called on, so both count rows the same way.
                    if (position > getRefreshListView().getRefreshableView().getAdapter().getCount())
                    {
                        return;
                    }

                    ShopListModel viewModel = (ShopListModel) getRefreshListView().getRefreshableView()
                            .getAdapter().getItem(position);

                    Intent intent = new Intent(ShopListActivity.this, ShopDetailActivity.class);

                    // These keys match the ones ShopDetailActivity reads in initVariables.
                    intent.putExtra("_shop_id", viewModel.getShop_id());
                    intent.putExtra("_shop_name", viewModel.getShop_name());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void loadListData()
    {

        // A call made while a load is running is dropped; the start index follows
        // getCurrentPageIndex.
        if (!isLoadingData())
        {
            setLoadingData(true);
            ActionProcessor actionProcessor = new ActionProcessor(true);
            actionProcessor.startAction(this, new IActionListener()
            {

                @Override
                public void onSuccess(ActionResult ar)
                {
                    sendMessage(100, ar);
                }

                @Override
                public void onError(ActionResult actionResult)
                {
                    sendMessage(-100, actionResult);
                }

                @Override
                public ActionResult onAsyncRun()
                {
                    ActionResult result = ShopReq.instance().getShareHotShopList(mShareId,
                            ConstantSet.getStartIndex(getCurrentPageIndex()),
                            ConstantSet.getCount());
                    return result;
                }
            });

        }
    }

    @Override
    public String statisticsName()
    {
        return getString(R.string.hot_shop_list_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            // 重新加载
            setPageIndex(0);
            loadListData();
        }

    }
}
