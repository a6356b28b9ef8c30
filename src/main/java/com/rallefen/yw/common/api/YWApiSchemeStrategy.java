/*
 * Adds getter and setter pairs for the user-center, pmh, upload, help and web-app addresses to the
 * framework strategy, so YWApiScheme can read them after its cast.
 */
package com.rallefen.yw.common.api;

import com.rallefen.framework.util.api.ApiSchemeStrategy;

/**
 * 在ApiSchemeStrategy基础上增加的地址接口.
 *
 */
public interface YWApiSchemeStrategy extends ApiSchemeStrategy {
    String getUserCenterUrl();

    void setUserCenterUrl(String userCenterUrl);

    String getPmhApiUrl();

    void setPmhApiUrl(String url);

    String getUpFileUrl();

    void setUpFileUrl(String url);

    void setWebAppUrl(String url);

    String getWebAppUrl();

    String getPointHelpUrl();

    void setPointHelpUrl(String url);
}
