package visu.platform.analyzer.page.service;

import java.util.List;

import visu.platform.analyzer.page.response.VSFunInfo;

/**
 * Published service that lists the usable expression functions and validates expression text
 * against a data source.
 */
public interface IFunService {

    /**
     * 获取可用表达式列表
     * 
     * @return
     */
    List<VSFunInfo> getExpressList();

    /**
     * 校验表达式
     * 
     * @param express
     * @param dataSoruceId
     * @return
     */
    String validateExpress(String express, String dataSoruceId);
}
