/*
 * Wraps a YW strategy so callers can read every address and flag through one object. The base
 * ApiScheme serves the shared settings, while mYWScheme, the same strategy cast to
 * YWApiSchemeStrategy, serves the five extra addresses; both must refer to one object or the two
 * groups of getters would describe different environments. The config value api_type picks the
 * strategy: 1 gives production, 2 the backup, anything else the test settings.
 */
package com.rallefen.yw.common.api;

import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.util.api.ApiScheme;
import com.rallefen.framework.util.api.ApiSchemeStrategy;

/**
 * 接入方式, 按配置项api_type选择接口地址
 */
public class YWApiScheme extends ApiScheme {
    YWApiSchemeStrategy mYWScheme;

    /**
     * 构造器
     *
     * @param strategy
     */
    public YWApiScheme(ApiSchemeStrategy strategy) {
        super(strategy);
        // Throws ClassCastException if the strategy does not implement YWApiSchemeStrategy, so
        // only YW strategies may be passed in.
        mYWScheme = (YWApiSchemeStrategy) strategy;
    }

    @Override
    public String getApiUrl() {
        return super.getApiUrl();
    }

    public String getPmhApiUrl() {
        return mYWScheme.getPmhApiUrl();
    }

    public String getUserCenterUrl() {
        return mYWScheme.getUserCenterUrl();
    }

    public String getWebAppUrl() {
        return mYWScheme.getWebAppUrl();
    }

    public String getUpFileUrl() {
        return mYWScheme.getUpFileUrl();
    }

    public String getPointHelpUrl() {
        return mYWScheme.getPointHelpUrl();
    }

    @Override
    public String getLogUrl() {
        return super.getLogUrl();
    }

    @Override
    public boolean getIsDeveloping() {
        return super.getIsDeveloping();
    }

    @Override
    public boolean getDebugLogIsEnable() {
        return super.getDebugLogIsEnable();
    }

    @Override
    public String getStrategyId() {
        return super.getStrategyId();
    }

    @Override
    public boolean getApiUrlAddVersionName() {
        return super.getApiUrlAddVersionName();
    }

    @Override
    public int getStatusOkValue() {
        return super.getStatusOkValue();
    }


    @Override
    public void setDefaultApiScheme() {
        ApiSchemeStrategy mStrategy;
        // For example, api_type 2 selects PDBYWStrategy, while 0 or 5 falls through to
        // TestYWStrategy.
        int type = PackageUtil.getConfigInt("api_type");
        if (1 == type)
            mStrategy = new IDCYWStrategy();
        else if (2 == type)
            mStrategy = new PDBYWStrategy();
        else
            mStrategy = new TestYWStrategy();

        // Replaces the base strategy and keeps mYWScheme pointing to the same object.
        super.resetStrategy(mStrategy);
        mYWScheme = (YWApiSchemeStrategy) mStrategy;
    }

    /**
     * Unlike setDefaultApiScheme, this builds a new scheme from the same api_type choice and
     * leaves any existing scheme untouched.
     */
    public static ApiScheme getDefaultApiScheme() {
        ApiSchemeStrategy mStrategy;
        int type = PackageUtil.getConfigInt("api_type");
        if (1 == type)
            mStrategy = new IDCYWStrategy();
        else if (2 == type)
            mStrategy = new PDBYWStrategy();
        else
            mStrategy = new TestYWStrategy();
        ApiScheme scheme = new YWApiScheme(mStrategy);
        return scheme;
    }
}
