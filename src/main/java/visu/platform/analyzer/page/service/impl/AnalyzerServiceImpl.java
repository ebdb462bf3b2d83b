/*
 * Serves cube analysis requests. A work cell is turned into MDX against the cube of its main data
 * source, then parsed, executed through the query facade and post-processed into a VSResponse, but
 * only after that data source's data sync has finished. Cells with rollup measures are split into
 * several such queries whose results are gathered into one response. Member and level lookups
 * resolve unique names against the same cube. Commands are dispatched to executors that share a
 * PageContext built for the request. Cubes for cell queries and lookups come from the injected
 * IDataCubeManager.
 */
package visu.platform.analyzer.page.service.impl;

import com.techstar.framework.core.annotation.MethodProtoType;
import com.techstar.framework.core.annotation.PublishService;
import com.techstar.framework.hessian.utils.HessianOperUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.StopWatch;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Query;
import visu.platform.analyzer.engineer.facade.QueryFacade;
import visu.platform.analyzer.engineer.function.GlobalFunTable;
import visu.platform.analyzer.engineer.parser.MdxParserValidator;
import visu.platform.analyzer.engineer.parser.MdxParserValidatorImpl;
import visu.platform.analyzer.engineer.rolap.RolapResult;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.service.INotifyService;
import visu.platform.analyzer.model.task.TaskStatus;
import visu.platform.analyzer.page.builder.IDataCubeManager;
import visu.platform.analyzer.page.builder.RequestAdapter;
import visu.platform.analyzer.page.builder.RequestManager;
import visu.platform.analyzer.page.meta.DateAttributeEnum;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.meta.ValueEvaluator;
import visu.platform.analyzer.page.response.VSAxisLevel;
import visu.platform.analyzer.page.response.VSAxisMember;
import visu.platform.analyzer.page.response.VSDataResult;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.VSBuilder;
import visu.platform.analyzer.page.revelation.command.CompoundGroupsSelect;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.command.RegisterBatchWorkCell;
import visu.platform.analyzer.page.revelation.provider.CmdExecutor;
import visu.platform.analyzer.page.revelation.provider.CmdExecutorBuilder;
import visu.platform.analyzer.page.service.IAnalyzerService;
import visu.platform.analyzer.page.support.FormulaHelper;
import visu.platform.analyzer.page.support.StoreContextHelper;

@PublishService
@Component("iAnalyzerService")
public class AnalyzerServiceImpl implements IAnalyzerService {

    /**
     * Source of cubes and of hierarchy-level lookups, also handed to the request builders so they
     * can resolve the cell against the cube.
     */
    @Autowired
    private IDataCubeManager  manager;

    /**
     * Triggers and reports data sync for a data source; doAnalyzer waits on it before querying.
     */
    @Autowired
    private INotifyService    iNotifyService;

    @Override
    @MethodProtoType
    public VSResponse doAnalyzer(VSWorkCell cell, ValueEvaluator evaluator) {
        // Rollup cells are split, and each part comes back through this method, so the sync wait
        // and the query pipeline below run once per part.
        if (cell.existRollupMeasure()) {
            return doAnalyzerRollup(cell, evaluator);
        }
        // Spring's StopWatch allows only one running task at a time, so each start below is
        // stopped before the next one begins; the collected timings are printed at the end.
        StopWatch stopWatch = new StopWatch("执行iAnalyzerService的doAnalyzer接口");
        stopWatch.start("处理数据同步");
        // notifyDataSync returns a status as an int, compared with the ordinal of COMPLETE. Any
        // other value means the first sync is still under way, so the loop polls every millisecond
        // until it reports COMPLETE, and the query never reads unsynced data.
        int taskStatus = iNotifyService.notifyDataSync(cell.getMainDatasourceId());
        if (taskStatus != TaskStatus.COMPLETE.ordinal()) {
            TaskStatus tstatus = iNotifyService.getDataFirstSyncStatus(cell.getMainDatasourceId());
            // 可能存在线程阻塞
            while (tstatus != TaskStatus.COMPLETE) {
                try {
                    Thread.sleep(1);
                    tstatus = iNotifyService.getDataFirstSyncStatus(cell.getMainDatasourceId());
                } catch (InterruptedException e) {
                }
            }
        }
        stopWatch.stop();

        stopWatch.start("获取cube");
        DataCube cube = manager.getDataCube(cell.getMainDatasourceId());
        stopWatch.stop();

        stopWatch.start("构建mdx");
        // The adapter and the manager both wrap the cell, cube and cube manager. The same
        // RequestManager that builds the MDX here also post-processes the result later, so it must
        // be kept for the whole call.
        RequestAdapter request = new RequestAdapter(cell, cube, manager);
        RequestManager requestManager = new RequestManager(request, manager, cube, evaluator);
        String mdx = requestManager.buildMdx();
        stopWatch.stop();

        stopWatch.start("编译mdx");
        MdxParserValidator validator = new MdxParserValidatorImpl();
        // The generated MDX is parsed with the global function table, so any function the built
        // text uses must be registered there.
        Query query = validator.parseInternal(mdx, false, GlobalFunTable.instance());
        stopWatch.stop();

        stopWatch.start("执行mdx");
        RolapResult result = QueryFacade.getInstance().executeQuery(query);
        VSDataResult vsResult = new VSDataResult(result, false);
        stopWatch.stop();

        stopWatch.start("处理结果集");
        // The request manager adjusts the raw result first. Data is filled only if that step has
        // not already filled it, so it is never filled twice.
        requestManager.processQueryResult(vsResult);
        if (!vsResult.isFillData()) {
            vsResult.fillData();
        }
        // The response carries the cell's runtime id, which lets the caller match it to the cell
        // that asked; processMinnerResult then works on the finished response.
        VSResponse response = new VSResponse(cell.getRuntimeId(), vsResult);
        requestManager.processMinnerResult(response);
        stopWatch.stop();

        System.out.println(stopWatch.prettyPrint());
        return response;
    }

    /**
     * Each rollup measure gets its own deep copy of the cell, made by a Hessian round trip, and
     * runs as a separate query; the cell without its rollup measures runs last.
     */
    public VSResponse doAnalyzerRollup(VSWorkCell cell, ValueEvaluator evaluator) {
        VSWorkCell newCell = (VSWorkCell) HessianOperUtils.getObject(HessianOperUtils.object2Binary(cell));
        // Starts with the original cell's runtime id and no result; each sub-query's result is
        // added below.
        VSResponse response = new VSResponse(cell.getRuntimeId());
        List<VSWorkCell> cells = new ArrayList<VSWorkCell>();
        if (CollectionUtils.isNotEmpty(newCell.getMeasures())) {
            Iterator<Measure> iter = newCell.getMeasures().iterator();
            while (iter.hasNext()) {
                Measure measure = iter.next();
                // Example: measures A (rollup on attributes X) and B (no rollup) give one copy for
                // A, and A is removed from newCell, which keeps B; the final list is the copy for
                // A, then newCell.
                if (measure.getRollupSet() != null) {
                    VSWorkCell ncell = (VSWorkCell) HessianOperUtils.getObject(HessianOperUtils.object2Binary(newCell));
                    ncell.removeMeasureAndAppend(measure);
                    // The rollup attributes are appended to the caller's cell, not to the copy, so
                    // the row attributes later given to newCell include those of every rollup
                    // measure seen.
                    cell.getRowAttributes().addAll(measure.getRollupSet().getAttrs());
                    measure.setRollupSet(null);
                    cells.add(ncell);
                    // Removing through the iterator takes the rollup measure out of newCell
                    // without a ConcurrentModificationException.
                    iter.remove();
                }
            }
        }
        // newCell's row attributes are replaced by the caller's, which now also hold all rollup
        // attributes gathered above.
        newCell.getRowAttributes().clear();
        newCell.getRowAttributes().addAll(cell.getRowAttributes());
        cells.add(newCell);
        for (VSWorkCell cellin : cells) {
            VSDataResult result = doAnalyzer(cellin, evaluator).getResult();
            boolean isMerged = false;
            if (isMerged) {
                response.getResult().addRowAxisData(result.getRowAxis(), result.getRowDatas());
            }
            else {
                // Each sub-result is added to the shared response, and its rows are sorted again
                // after every addition.
                response.addResult(result);
                response.getResult().sortRowAxisAndData();
            }
        }

        return response;
    }

    @Override
    @MethodProtoType
    public List<VSAxisMember> getLevelMembers(String dataSourceId, String levelUniqueName, boolean inculudeAttribute) {

        // getDataCube throws rather than returning null, so dataCube is always set below.
        DataCube dataCube = getDataCube(dataSourceId);
        Level level = manager.getHierarchyLevel(dataCube, levelUniqueName);
        // For a level below the top, its bracketed name is tried as a date attribute formula. When
        // it matches, the level of the single-date hierarchy for the same dimension is used
        // instead.
        if (level.getDepth() > 1) {

            String name = "[" + level.getName() + "]";
            DateAttributeEnum dateEnum = DateAttributeEnum.fromValueFormula(name);
            if (dateEnum != null) {

                String dateAttribute = FormulaHelper.getSingleDateHierarchyFormual(level.getDimension().getUniqueName(),
                                                                                   dateEnum);
                level = manager.getHierarchyLevel(dataCube, dateAttribute);
            }
        }

        // That date lookup may find no level, and then null is returned, not an empty list.
        if (null != level) {

            // An all level is swapped for the original time level looked up by the requested
            // unique name.
            if (level.isAll()) {
                level = manager.getOrginalTimeLevel(dataCube, levelUniqueName);
            }

            List<Member> members = dataCube.getCubeReader().getLevelMembers(level, true);
            return convertMembers(members);

        }

        return null;
    }

    @Override
    @MethodProtoType
    public List<VSAxisMember> getChildMembers(String dataSourceId, String memberUniqueName) {
        DataCube dataCube = getDataCube(dataSourceId);
        // The unique name is split into identifier segments, which the cube reader resolves to a
        // member.
        List<Id.Segment> segments = Util.parseIdentifier(memberUniqueName);
        Member member = (Member) dataCube.getCubeReader().lookupCompound(dataCube, segments, false, 6);
        List<Member> members = dataCube.getCubeReader().getMemberChildren(member);
        return convertMembers(members);
    }

    @Override
    @MethodProtoType
    public VSAxisMember getParentMember(String dataSourceId, String memberUniqueName) {

        DataCube dataCube = getDataCube(dataSourceId);
        List<Id.Segment> segments = Util.parseIdentifier(memberUniqueName);
        Member member = (Member) dataCube.getCubeReader().lookupCompound(dataCube, segments, false, 6);
        // A member without a parent has no parent member to give.
        return member.getParentMember() == null ? null : new VSAxisMember(member.getParentMember());
    }

    @Override
    @MethodProtoType
    public DataCube getDataCube(String dataSourceId) {
        DataCube cube = manager.getDataCube(dataSourceId);
        // Spring's Assert throws IllegalArgumentException for a missing cube, so callers get a
        // cube or an exception, never null.
        Assert.notNull(cube);
        return cube;
    }

    public List<VSAxisMember> convertMembers(List<Member> members) {
        List<VSAxisMember> vsMembers = new ArrayList<VSAxisMember>();
        // A null or empty input gives an empty list, never null; the output keeps the input order.
        if (members != null && members.size() > 0) {
            for (Member member : members) {
                VSAxisMember vsmember = new VSAxisMember(member);
                vsMembers.add(vsmember);
            }
        }
        return vsMembers;
    }

    @Override
    public List<VSAxisLevel> getChildLevel(String dataSourceId, String levelUniqueName) {
        Level level = manager.getHierarchyLevel(getDataCube(dataSourceId), levelUniqueName);
        // An unknown level, or one without a child level, gives an empty list.
        return convertLevel(level == null ? null : level.getChildLevel());
    }

    @Override
    public List<VSAxisLevel> getParentLevel(String dataSourceId, String levelUniqueName) {
        Level level = manager.getHierarchyLevel(getDataCube(dataSourceId), levelUniqueName);
        return convertLevel(level == null ? null : level.getParentLevel());
    }

    /** The level as a one-element list; empty when there is none. */
    private List<VSAxisLevel> convertLevel(Level level) {
        List<VSAxisLevel> levels = new ArrayList<VSAxisLevel>();
        if (level != null) {
            // formulaId holds the level's unique name, and position holds its depth.
            VSAxisLevel vsLevel = new VSAxisLevel();
            vsLevel.setFormulaId(level.getUniqueName());
            vsLevel.setPosition(level.getDepth());
            vsLevel.setMeasure(level.getDimension().isMeasures());
            levels.add(vsLevel);
        }
        return levels;
    }

    @Override
    public VSAxisMember getMember(String dataSourceId, String memberUnqieuName) {
        DataCube dataCube = getDataCube(dataSourceId);
        List<Id.Segment> segments = Util.parseIdentifier(memberUnqieuName);
        Member member = (Member) dataCube.getCubeReader().lookupCompound(dataCube, segments, false, 6);
        // A name the cube reader cannot resolve gives null.
        return member == null ? null : new VSAxisMember(member);
    }

    @Override
    @MethodProtoType
    public VSResponse doAnalyzerByMdx(String mdx) {
        // Raw MDX skips the data-sync wait and the request builders; the response is keyed by the
        // MDX text itself.
        MdxParserValidator validator = new MdxParserValidatorImpl();
        Query query = validator.parseInternal(mdx, false, GlobalFunTable.instance());
        RolapResult rolapResult = QueryFacade.getInstance().executeQuery(query);
        VSResponse response = new VSResponse(mdx, rolapResult);
        return response;
    }

    @Override
    @MethodProtoType
    public List<VSResponse> executeAnalyzerCmd(ICommand command, String requestId) {
        System.out.println("Command:" + command);
        System.out.println("RequestID:" + requestId);
        long l = System.currentTimeMillis();
        // A batch runs every cell through doAnalyzer with one evaluator from a context built for
        // this request. Responses keep batch order, and an empty batch gives an empty list. This
        // path neither saves the context nor uses an executor.
        if (command instanceof RegisterBatchWorkCell) {
            RegisterBatchWorkCell batch = (RegisterBatchWorkCell) command;
            List<VSResponse> result = new ArrayList<VSResponse>();
            if (CollectionUtils.isNotEmpty(batch.getBatches())) {
                PageContext context = VSBuilder.buildPageContextManager().buildContext(requestId);
                for (VSWorkCell cell : batch.getBatches()) {
                    VSResponse rep = doAnalyzer(cell, context.getEvaluator());
                    result.add(rep);
                }
            }
            return result;
        }
        // The executor is chosen by command type, and the context is saved under the request id
        // before any executor runs.
        CmdExecutor anay = CmdExecutorBuilder.getCommandAnalyzer(command.getCommandType());
        List<VSResponse> result = null;
        PageContext context = VSBuilder.buildPageContextManager().buildContext(requestId);
        // PageContext上下文保存
        StoreContextHelper.savePageContext(requestId, context);
        if (command instanceof CompoundGroupsSelect) {
            // A fresh UUID tags this command so that its responses can be picked out of the
            // context by that id.
            String uuid = UUID.randomUUID().toString();
            CompoundGroupsSelect cgs = (CompoundGroupsSelect) command;
            cgs.setUuid(uuid);
            anay.processAnalyzer(command, context);
            result = context.currentResultForCGS(uuid);
        } else {
            // a command that runs no work cell answers none, not the previous command's responses
            context.currentResult().clear();
            anay.processAnalyzer(command, context);
            // Waits until the analysis started by the executor finishes, so the returned list is
            // complete.
            context.waitUnitAnalyzerFinished();
            result = context.currentResult();
            System.out.println("[执行此次操作共计耗时：]" + (System.currentTimeMillis() - l) + "ms");
        }
        return result;
    }
}
