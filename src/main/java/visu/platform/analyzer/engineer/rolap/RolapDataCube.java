/*
 * Holds a ROLAP cube's dimensions, hierarchies, measures, calculated formulas and a map of
 * physical columns, built through chained setters that each return this same instance. Name
 * resolution goes through lookupChild, which tries a dimension by name, then a hierarchy by plain
 * name, then asks each dimension for a child. lookupColumn separately resolves column names
 * against columnMap. Most lookups and print iterate the dimensions list, so dimension(...) has to
 * be called first, or they throw NullPointerException.
 */
package visu.platform.analyzer.engineer.rolap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.DataCubeReader;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.Formula;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.MatchType;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.OlapElement;
import visu.platform.analyzer.engineer.base.OlapElementBase;
import visu.platform.analyzer.engineer.base.exp.ColumnExpr;
import visu.platform.analyzer.engineer.rolap.table.RolapModel;
import visu.platform.analyzer.engineer.rolap.table.RootPhyTable;
import visu.platform.analyzer.engineer.util.Util;

public class RolapDataCube extends OlapElementBase implements DataCube {
    /**
     * Prepended only by name(...): name("sales") gives the cube name "CUBEsales" while
     * dataSourceId stays "sales".
     */
    private static final String CUBE_PREFFIX = "CUBE";

    private String name;
    private String dataSourceId;

    private List<RolapDimension> dimensions;
    private List<RolapHierarchy> rolapHieraries;
    private List<Member> rolapMeasures;

    private List<Formula> calculatedMembers = new ArrayList<>();

    private RolapHierarchy measuresHierarchy;
    private RolapMeasure countMeasure;

    private RootPhyTable rootTable;

    /**
     * Starts as a fresh RolapModel, so getModel returns non-null unless model(null) is called;
     * transient keeps it out of Java serialization.
     */
    private transient RolapModel model=new RolapModel();

    // 是否已解决 未知表达式
    private boolean reslovedFormulas = false;
    private boolean reslovedColumn = false;

    private String calculateMdx = "";

    /**
     * Counter handed out by addHierarchyOrdinal: it returns the value before incrementing, so the
     * first call gives 0 and the second gives 1.
     */
    private int hierarchyOrdinal = 0;

    public int addHierarchyOrdinal(){
        return hierarchyOrdinal ++ ;
    }

    public RolapDataCube() {

    }

    /**
     * Stores the name as given, without the CUBE prefix that name(...) adds.
     */
    protected RolapDataCube(String name, String caption, boolean visible) {
        this.name = name;
        this.caption = caption;
        this.visible = visible;
    }

    /**
     * The argument becomes both the prefixed cube name and the raw data source id.
     */
    public RolapDataCube name(String name) {
        this.name = CUBE_PREFFIX + name;
        this.dataSourceId = name;
        return this;
    }

    @Override
    public RolapDataCube caption(String caption) {
        this.caption = caption;
        return this;
    }

    @Override
    public RolapDataCube visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public RolapDataCube dimension(List<RolapDimension> dimensions) {
        this.dimensions = dimensions;
        return this;
    }

    public RolapDataCube hierarchy(List<RolapHierarchy> hierarchies) {
        this.rolapHieraries = hierarchies;
        return this;
    }

    public RolapDataCube measures(List<Member> rolapMeasures) {
        this.rolapMeasures = rolapMeasures;
        return this;
    }

    public RolapDataCube measuresHierarchy(RolapHierarchy measuresHierarchy) {
        this.measuresHierarchy = measuresHierarchy;
        return this;
    }

    public RolapDataCube countMeasure(RolapMeasure countMeasure) {
        this.countMeasure = countMeasure;
        return this;
    }

    /**
     * Also sets the back-reference from the table to this cube, so passing null throws
     * NullPointerException.
     */
    public RolapDataCube rootTable(RootPhyTable rootTable) {
        this.rootTable = rootTable;
        rootTable.setCube(this);
        return this;
    }

    public RolapDataCube model(RolapModel model) {
        this.model = model;
        return this;
    }


    @Override
    protected Logger getLogger() {
        return null;
    }


    /**
     * Name and data source id are kept separately here, and no prefix is added.
     */
    public RolapDataCube(String name, String dataSourceId ) {
        this.name = name;
        this.dataSourceId = dataSourceId;
    }

    @Override
    public List<RolapDimension> getDimensionList() {
        return dimensions;
    }

    @Override
    public List<RolapHierarchy> getHierarchyList() {
        return rolapHieraries;
    }

    @Override
    public List<Member> getMeasures() {
        return rolapMeasures;
    }

    @Override
    public DataCubeReader getCubeReader(){
        // Builds a new reader on each call rather than caching one.
        return new RolapDataCubeReader();
    }

    @Override
    public String getName() {
        return name;
    }

    public RootPhyTable getRootTable() {
        return rootTable;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public RolapModel getModel() {
        return model;
    }

    @Override
    public RolapMeasure getCountMeasure() {
        return countMeasure;
    }

    @Override
    public Set<Dimension> nonJoiningDimensions(Member[] tuple) {
        final Set<Dimension> otherDims = new HashSet<>();
        for (Member member : tuple) {
            if (member.isCalculated()) {
                continue; // ignore calculated
            }
            otherDims.add(member.getDimension());
        }

        return nonJoiningDimensions(otherDims);
    }

    @Override
    public Hierarchy getMeasuresHierarchy() {
        return measuresHierarchy;
    }

    @Override
    public RolapHierarchy getTimeHierarchy(String funName) {
        for(RolapHierarchy hierarchy : rolapHieraries) {
            if(hierarchy.getDimension().getDimensionType() == Dimension.DimensionType.TimeDimension){
                return hierarchy;
            }
        }
        throw new RuntimeException( "NoTimeDimensionInCube.exception" +  funName);
    }

    @Override
    public Set<Dimension> nonJoiningDimensions(Set<Dimension> otherDims) {
        final Set<String> baseCubeDimNames = new HashSet<String>();
        for (Dimension baseCubeDimension : dimensions) {
            baseCubeDimNames.add(
                    baseCubeDimension.getUniqueName());
        }
        final Set<Dimension> nonJoiningDimensions = new HashSet<>();
        for (Dimension otherDim : otherDims) {
            if (!baseCubeDimNames.contains(otherDim.getUniqueName())) {
                nonJoiningDimensions.add(otherDim);
            }

        }
        return nonJoiningDimensions;
    }

    public boolean isReslovedFormulas() {
        return reslovedFormulas;
    }

    public void setReslovedFormulas(boolean reslovedFormulas) {
        this.reslovedFormulas = reslovedFormulas;
    }

    public boolean isReslovedColumn() {
        return reslovedColumn;
    }

    public void setReslovedColumn(boolean reslovedColumn) {
        this.reslovedColumn = reslovedColumn;
    }

    @Override
    public String getUniqueName() {
        return Util.quoteMdxIdentifier(this.name);
    }

    /**
     * Returns null for both hierarchy and dimension; callers that walk up from an element have to
     * stop at the cube.
     */
    @Override
    public Hierarchy getHierarchy() {
        return null;
    }

    @Override
    public Dimension getDimension() {
        return null;
    }

    public List<Formula> getCalculatedMembers() {
        return calculatedMembers;
    }

    public void setCalculatedMembers(List<Formula> calculatedMembers) {
        this.calculatedMembers = calculatedMembers;
    }

    public String getCalculateMdx() {
        return calculateMdx;
    }

    public void setCalculateMdx(String calculateMdx) {
        this.calculateMdx = calculateMdx;
    }

    /**
     * Appends to whatever list the field currently holds, including one passed to
     * setCalculatedMembers.
     */
    public void addCalculateMember(Formula formula) {
        calculatedMembers.add(formula);
    }

    @Override
    public OlapElement lookupChild(DataCubeReader dataCubeReader, Id.Segment s, MatchType matchType) {
        Dimension mdxDimension = lookupDimension(s);
        if (mdxDimension != null) {
            return mdxDimension;
        }

        List<RolapDimension> dimensions = this.getDimensionList();

        if (s instanceof Id.NameSegment) {
            // Check for shared hierarchies. e.g. [Time]. (Dimension is
            // an inferred hierarchy of the same name.)
            final Hierarchy hierarchy =
                    lookupHierarchy((Id.NameSegment) s, false);
            if (hierarchy != null) {
                return hierarchy;
            }
        }

        for (Dimension dimension : dimensions) {
            OlapElement mdxElement = dimension.lookupChild(dataCubeReader, s, matchType);
            if (mdxElement != null) {
                // The following section is required when the cube has a dimension with the same name as another dimension's hierarchy
                boolean needDimensionPrefix = true;

                if (mdxElement instanceof Member && needDimensionPrefix) {
                    // If mdxElement is a member that means that it is not unique by itself and we need a dimension prefix.
                    continue;
                }
                return mdxElement;
            }
        }
        return null;
    }

    public Dimension lookupDimension(Id.Segment s){
        // Key segments are not name segments and give null. Names are compared with
        // Util.equalName, and the first match in list order wins.
        if (!(s instanceof Id.NameSegment)) {
            return null;
        }
        final Id.NameSegment nameSegment = (Id.NameSegment) s;
        for (RolapDimension dimension : dimensions) {
            if (Util.equalName(dimension.getName(), nameSegment.name)) {
                return dimension;
            }
        }

        return null;
    }

    public Hierarchy lookupHierarchy(Id.NameSegment s, boolean unique) {
        // The flag chooses unique name or plain name. Unlike lookupDimension, this compares with
        // String.equals against the segment's name, and the first match in dimension order wins.
        for (Dimension dimension : dimensions) {
            for (final Hierarchy hierarchy : dimension.getHierarchyList()) {
                String name = unique ? hierarchy.getUniqueName() : hierarchy.getName();
                if (name.equals(s.getName())) {
                    return hierarchy;
                }
            }
        }
        return null;
    }

    /**
     * Keyed by the segment's toString form; getColumnMap returns this same map, which is how
     * entries get added.
     */
    private Map<String, Column> columnMap = new HashMap<>();

    public Map<String, Column> getColumnMap() {
        return this.columnMap;
    }

    public ColumnExpr lookupColumn(Id.NameSegment s) {
        // Wraps the column in a new ColumnExpr on each call. A missing key throws a
        // RuntimeException naming the segment, whereas the other lookups here return null.
        Column phyColumn = columnMap.get(s.toString());
        if(phyColumn != null){
            ColumnExpr columnExpr = new ColumnExpr(phyColumn);
            return columnExpr;
        }
        throw new RuntimeException("未找到列【" + s.toString() + "】");
    }

    @Override
    public void print(StringBuffer sb) {
        // Writes the data source id and cube name, then lets each dimension append its own output
        // in list order.
        sb.append("datasource id : [" + this.dataSourceId + "] \n");
        sb.append("cube name : [" + this.name + "] \n");
        for(RolapDimension dimension : dimensions){
            dimension.print(sb);
        }
    }
}
