/*
 * Visitor over page metadata, with one visit overload for screens, work cells, attributes,
 * measures and four filter types. The item overloads also take a work cell string and a node key
 * that place the item. Two query methods return string lists: getParameters, and
 * findWorkCellByParamName for an attribute formula.
 */
package visu.platform.analyzer.page.revelation;

import java.util.List;

import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.VSScreen;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.meta.filter.DateTimeFilter;
import visu.platform.analyzer.page.meta.filter.DimensionFilter;
import visu.platform.analyzer.page.meta.filter.MeasureFilter;
import visu.platform.analyzer.page.meta.filter.SelectItemFilter;

public interface MetaVisitor{
    void visit(VSScreen screen);
    void visit(VSWorkCell vsRule);
    /**
     * Java picks the overload from the argument's declared type at compile time, not from its
     * runtime class.
     */
    void visit(Attribute attribute, String workCell, String nodeKey);
    void visit(Measure measure, String workCell, String nodeKey);
    void visit(DateTimeFilter dateTimeFilter, String workCell, String nodeKey);
    void visit(MeasureFilter measureFilter, String workCell, String nodeKey);
    void visit(SelectItemFilter filter, String workCell, String nodeKey);
    void visit(DimensionFilter filter, String workCell, String nodeKey);
    List<String> getParameters();
    List<String> findWorkCellByParamName(String attrFormula);    
}
