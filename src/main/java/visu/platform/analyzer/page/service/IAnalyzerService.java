package visu.platform.analyzer.page.service;

import java.util.List;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.meta.ValueEvaluator;
import visu.platform.analyzer.page.response.VSAxisLevel;
import visu.platform.analyzer.page.response.VSAxisMember;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.revelation.command.ICommand;

/**
 * 
 * 描述: 分析服务
 * 
 */
public interface IAnalyzerService {

    /**
     * 根据多维数据集查询请求，返回多维数据集查询结果
     * 
     * @param cell
     * @param evaluator
     * @return
     */
    VSResponse doAnalyzer(VSWorkCell cell, ValueEvaluator evaluator);

    /**
     * 查询指定层级的成员
     * 
     * @param dataSoruceId
     * @param levelUniqueName
     *            层级唯一标识
     * @param IsLazyLoad
     * @return
     */
    List<VSAxisMember> getLevelMembers(String dataSoruceId, String levelUniqueName, boolean IsLazyLoad);

    /**
     * 根据成员唯一标识，获取父成员
     * 
     * @param dataSourceId
     * @param memberUniqueName
     *            成员唯一标识
     * @return
     */
    VSAxisMember getParentMember(String dataSourceId, String memberUniqueName);

    /**
     * 根据成员唯一标识，获取子成员
     * 
     * @param dataSourceId
     * @param memberUniqueName
     *            成员唯一标识
     * @return
     */
    List<VSAxisMember> getChildMembers(String dataSourceId, String memberUniqueName);

    /**
     * 获取指定层级的直接子层级
     * 
     * @param dataSourceId
     * @param levelUniqueName
     *            层级唯一标识
     * @return
     */
    List<VSAxisLevel> getChildLevel(String dataSourceId, String levelUniqueName);

    /**
     * 获取指定层级的直接父层级
     * 
     * @param dataSourceId
     * @param levelUniqueName
     *            层级唯一标识
     * @return
     */
    List<VSAxisLevel> getParentLevel(String dataSourceId, String levelUniqueName);

    /**
     * 根据成员唯一标识查询顶层成员
     * 
     * @param dataSourceId
     * @param memberUnqieuName
     * @return
     */
    VSAxisMember getMember(String dataSourceId, String memberUnqieuName);

    /**
     * 根据MDX语句执行查询
     * 
     * @param mdx
     * @return
     */
    VSResponse doAnalyzerByMdx(String mdx);

    /**
     * 根据数据集ID获得数据立方体
     * 
     * @param dataSourceId
     *            数据集ID
     * @return
     */
    DataCube getDataCube(String dataSourceId);

    /**
     * 执行CMD
     * 
     * @param command
     * @param requestId
     * @return
     */
    List<VSResponse> executeAnalyzerCmd(ICommand command, String requestId);

}
