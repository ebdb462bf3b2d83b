/*
 * Turns a list of selected members into concrete filters. The members are held as SelectionMember
 * entries, together with an operation kind that defaults to SELECT. buildFilters walks the members
 * in order: exact-date members each get their own DateTimeFilter, and the rest are merged into
 * DimensionFilters by filter id. Visitors reach this filter through accept, which passes it back
 * to them along with the cell id and data source id.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.meta.Filter;
import visu.platform.analyzer.page.meta.FilterIntelScopeEnum;
import visu.platform.analyzer.page.meta.ValueCalculator;
import visu.platform.analyzer.page.revelation.MetaVisitor;

/**
 * 内置选择筛选器
 */
@SerializableClass
public class SelectItemFilter extends visu.platform.analyzer.page.meta.Filter {
    private static final long serialVersionUID = 1L;
    public SelectItemFilter() {
    }

    /**
     * Stays null until getSelectionMember is first called; buildFilters reads the field directly
     * and treats null like an empty list.
     */
    private List<SelectionMember> selectionMember;
    private SelectionOpEnum op;

    public List<SelectionMember> getSelectionMember() {
        // Creates the list lazily so that callers can add members through the returned reference.
        if (selectionMember == null) {
            selectionMember = new ArrayList<>();
        }
        return selectionMember;
    }

    public SelectionOpEnum getOp() {
        // An unset operation reads as SELECT without being stored, so the field itself stays null.
        if (op == null) {
            return SelectionOpEnum.SELECT;
        }
        return op;
    }

    public void setOp(SelectionOpEnum op) {
        this.op = op;
    }

    @Override
    public String getFormula() {
        // Uses only the first member, so the list must already hold at least one entry.
        return this.selectionMember.get(0).getFormula();
    }

    @Override
    public void accept(MetaVisitor visitor, String cellid, String dsId) {
        visitor.visit(this, cellid, dsId);
    }

    @Override
    public void applyParam(String paramName, ValueCalculator value) {

    }

    /**
     * 按selectionMember生成筛选器：精确日期成员生成DateTimeFilter，
     * 其余成员按筛选器id合并到同一个DimensionFilter
     */
    public List<Filter> buildFilters() {
        List<Filter> filters = new ArrayList<Filter>();
        // Maps each filter id to the DimensionFilter first created for it, so later members with
        // the same id become extra predicates instead of new filters.
        Map<String, DimensionFilter> fiterMap = new HashMap<String, DimensionFilter>();
        if (CollectionUtils.isNotEmpty(selectionMember)) {
            for (SelectionMember selectMember : selectionMember) {
                if (selectMember.isAccurateDate()) {
                    DateTimeFilter filter = new DateTimeFilter();
                    filter.setFilterScope(FilterIntelScopeEnum.OnlySession);
                    filter.setId(selectMember.getFormula());
                    filter.setFormala(selectMember.getFormula());
                    // 去掉维度和层级，把成员id重新拼装，"="表示精确匹配
                    String express=  "=" + MDXParseUtil.getBaseToken(MDXParseUtil.getTokenAtIndex(selectMember.getMember(), 1));
                    filter.setDateExpression(express);
                    filters.add(filter);
                }else {
                    DimensionFilter filter = new DimensionFilter(selectMember.getFormula(), selectMember.getMember());
                    filter.setFilterScope(FilterIntelScopeEnum.OnlySession);
                    // Example: members A and B whose filters share one id give a single filter in
                    // the list. That filter is the one built for A, with B's member added as a
                    // predicate, and the filter made for B is dropped.
                    if (fiterMap.containsKey(filter.getId())) {
                        DimensionFilter dFilter = fiterMap.get(filter.getId());
                        dFilter.addPredicate(selectMember.getMember());
                    } else {
                        filters.add(filter);
                        fiterMap.put(filter.getId(), filter);
                    }
                }

            }
        }
        // The output keeps first-occurrence order and is wrapped as unmodifiable so callers cannot
        // add to it; no members gives an empty list.
        return Collections.unmodifiableList(filters);
    }
}
