/*
 * Measure column configuration: raw formula, type, aggregation, format, sort, grand total,
 * caption, quick calculation and rollup rules. It serves both the role visitor and the metadata
 * visitor, and builds its query formula through FormulaHelper. The first time a QueryContext asks,
 * it names a formatted calculated member in the MDX Measures dimension and caches that name for
 * later calls.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import org.apache.commons.lang3.StringUtils;

import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.model.NumberFormat;
import visu.platform.analyzer.model.RoleEnum;
import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.revelation.MetaVisitor;
import visu.platform.analyzer.page.support.FormulaHelper;

/**
 * 度量表达式配置
 * 
 * 
 *
 */
@SerializableClass
public class Measure extends AbstractColumn {

    private static final long serialVersionUID = 1L;
    /**
     * 配置度量表达式的唯一ID
     */
    private String id;
    /**
     * 原始表达式
     */
    private String formula;

    /**
     * 排序属性定义
     */
    private SortOrder sortOrder;
    /**
     * 度量类型
     */
    private MeasureTypeEnum type;

    /**
     * 格式
     */
    private NumberFormat format;

    /**
     * 聚合方式
     */
    private AggreationEnum aggreation;

    /**
     * 快速计算配置
     */
    private QuickCalucatedMeta quickMeta;

    /**
     * 快速计算类型
     */
    private QuickCalucatedItemEnum quickType;

    /**
     * 总计方法
     */
    private GrandEnum grand;

    /**
     * 字段别名，用于生成维度及字段显示
     */
    private String caption;

    /**
     * 度量的显示名称（带聚合方式）
     */
    public String getDisplayName() {
        // Uses the caption when set, otherwise the base token of the raw formula, and lets the
        // aggregation wrap that text into the display name.
        return aggreation.genDisplay(caption !=null?caption:MDXParseUtil.getBaseToken(formula));
    }

    /**
     * 生成以Measure开始的表达式
     * 
     * @return
     */
    public String getFormula() {
        return FormulaHelper.getMeasureFormula(this);
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * 生成包装后的度量表达式
     * 
     * @return
     */
    public String warpFormula() {
        // Gives the same result as getFormula.
        return FormulaHelper.getMeasureFormula(this);
    }

    /**
     * 度量格式
     * 
     * @return
     */
    public NumberFormat getFormat() {
        return format;
    }

    public void setFormat(NumberFormat format) {
        this.format = format;
    }

    public MeasureTypeEnum getType() {
        return type;
    }

    public void setType(MeasureTypeEnum type) {
        this.type = type;
    }

    public QuickCalucatedItemEnum getQuickType() {
        return quickType;
    }

    public void setQuickType(QuickCalucatedItemEnum quickType) {
        this.quickType = quickType;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public AggreationEnum getAggreation() {
        return aggreation;
    }

    public void setAggreation(AggreationEnum aggreation) {
        this.aggreation = aggreation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GrandEnum getGrandEnum() {
        // None is reported as Sum, so callers of this method never see None; a null grand stays
        // null, and getGrand returns the stored value unmapped.
        if (grand == GrandEnum.None) {
            return GrandEnum.Sum;
        }
        return grand;
    }

    public void setGrandEnum(GrandEnum grandEnum) {
        this.grand = grandEnum;
    }

    /**
     * 访问元数据
     * 
     * @param visitor
     */
    public void accept(MetaVisitor visitor) {
    }

    @Override
    public RoleEnum getRoleType() {
        return RoleEnum.Measure;
    }

    public GrandEnum getGrand() {
        return grand;
    }

    public void setGrand(GrandEnum grand) {
        this.grand = grand;
    }

    @Override
    public void accept(ColumnRoleVisitor typeVisitor) {
        // Routes a role visitor to its Measure overload, which checks the cube for this formula
        // under the Measure role.
        typeVisitor.visitor(this);
    }

    @Override
    public String getOrignalFormula() {
        return formula;
    }

    /**
     * 访问元数据
     * 
     * @param visitor
     */
    public void accept(MetaVisitor visitor, String cellId, String dsId) {
        visitor.visit(this, cellId, dsId);
    }

    public QuickCalucatedMeta getQuickMeta() {
        return quickMeta;
    }

    public void setQuickMeta(QuickCalucatedMeta quickMeta) {
        this.quickMeta = quickMeta;
    }

    /**
     * 实际参与快速计算
     * 
     * @return
     */
    public boolean ifQuickCalcOfTable() {
        // True only when both a quick type and a quick configuration are set; either one alone
        // gives false.
        return quickType == null ? false : quickMeta != null;
    }

    /**
     * 获取已经格式化的度量表达式
     * 
     * @param context
     * @return
     */
    public String getFormatMeasureMember(QueryContext context) {
        // A cached name returns at once, so the context counter is consulted only once per
        // instance; because the cache is transient, a deserialized measure asks the context again.
        if (StringUtils.isNotBlank(formatMeasureMember)) {
            return formatMeasureMember;
        }

        switch (this.getType()) {
            // Only Value measures get a formatted member; with counter 3 the name is
            // [Measures].[*FORMATTED_MEASURE_3]. Every other type returns an empty string and
            // caches nothing.
            case Value:
                StringBuffer name = new StringBuffer();
                name.append("[Measures].[");
                name.append("*FORMATTED_MEASURE_");
                name.append(context.getNextCalcMeasureCounter());
                name.append("]");
                formatMeasureMember = name.toString();
                return formatMeasureMember;
        }
        return "";
    }

    /**
     * 缓存已确定了名称的格式表达式
     */
    private transient String formatMeasureMember;

    /**
     * 度量的范围内应用规则集合
     */
    private MeasureRollupSet rollupSet;

    public MeasureRollupSet getRollupSet() {
        return rollupSet;
    }

    public void setRollupSet(MeasureRollupSet rollupSet) {
        this.rollupSet = rollupSet;
    }

}
