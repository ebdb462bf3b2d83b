/*
 * Reads rows and column metadata from an Excel resource described by a list of ExcelSheet
 * definitions. The resource is looked up by resourceId or, when that is blank, built as a local
 * file from tempFileName and tempContent. query streams it through SaxReader into a RowReader,
 * then attaches entity or resource information to each sheet's result. loadMetaColumn builds
 * columns from a normal sheet's field definitions without opening the file. Both paths take the
 * resource name from resourceId when it is set, otherwise from tempFileName.
 */
package visu.platform.analyzer.model.query.excel;

import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.resource.module.DefaultResourceProcess;
import com.techstar.framework.components.cdmp.resource.module.ResourceCallBackHandler;
import com.techstar.framework.components.cdmp.resource.module.ResourceCategory;
import com.techstar.framework.components.cdmp.resource.module.ResourceMeta;
import com.techstar.framework.components.cdmp.resource.module.ResourceType;
import com.techstar.framework.components.cdmp.transformation.trans.excelinput.ExcelInputField;
import com.techstar.framework.core.annotation.SerializableClass;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.springframework.util.CollectionUtils;

import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.query.AbstractDataQuery;
import visu.platform.analyzer.model.query.excel.sax.RowReader;
import visu.platform.analyzer.model.query.excel.sax.SaxReader;
import visu.platform.analyzer.model.query.support.DataQueryUtil;

/**
 * EXCEL输入流的查询
 */
@SerializableClass
public class ExcelQuery extends AbstractDataQuery {
    static Logger logger = Logger.getLogger(ExcelQuery.class);

    private static final long serialVersionUID = 1L;

    /** EXCEL资源ID */
    private String resourceId;

    /**
     * Sheets to read: their order sets the order of the results in query, and loadMetaColumn picks
     * from them by sheet name.
     */
    private List<ExcelSheet> excelSheets;
    
    /** 临时文件ID */
    private String tempFileName;
    
    /** 临时文件内容 */
    private byte[] tempContent;
    
    /** 本地EXCEL模板 */
    private byte[] localTemplet;

    /** 远程文件名称 */
    private String remoteFileName;

    /**
     * @return the excelSheets
     */
    public List<ExcelSheet> getExcelSheets() {
        return excelSheets;
    }

    /**
     * @param excelSheets the excelSheets to set
     */
    public void setExcelSheets(List<ExcelSheet> excelSheets) {
        this.excelSheets = excelSheets;
    }

    /**
     * @return the tempContent
     */
    public byte[] getTempContent() {
        return tempContent;
    }

    /**
     * @param tempContent the tempContent to set
     */
    public void setTempContent(byte[] tempContent) {
        this.tempContent = tempContent;
    }

    /**
     * @return the tempFileName
     */
    public String getTempFileName() {
        return tempFileName;
    }

    /**
     * @param tempFileName the tempFileName to set
     */
    public void setTempFileName(String tempFileName) {
        this.tempFileName = tempFileName;
    }
    
    /**
     * A non-blank resourceId takes precedence, so tempFileName and tempContent are used only when
     * resourceId is null, empty or whitespace.
     */
    private ResourceMeta initResourceMeta(){
        ResourceMeta resourceMeta = null;
        if(StringUtils.isNotBlank(resourceId)){
            resourceMeta = DataQueryUtil.getResourceMetaByConnResourceId(resourceId);
        }else{
            resourceMeta = new ResourceMeta();
            resourceMeta.setResourceName(tempFileName);
            resourceMeta.setResourceType(ResourceType.LOCAL_FILE);
            resourceMeta.setResourceCategory(ResourceCategory.EXCEL);
            resourceMeta.setResourceContent(tempContent);
        }
        return resourceMeta;
    }

    /**
     * Returns one MetaAndRows per configured sheet that produced data, with size passed through to
     * RowReader. Each result takes its columns from the data source's entity of the same query
     * name when such an entity exists and exactly one sheet is configured. Otherwise the parsed
     * columns are kept and stamped with the query name and resource name.
     */
    @Override
    public List<MetaAndRows> query(final int size) {
        // 执行EXCEL的SAX读
    	ResourceMeta resourceMeta = initResourceMeta();
        DefaultResourceProcess resourceProcess = new DefaultResourceProcess(resourceMeta);
        // The handler collects results in its own list, and that list is read back through
        // getResult once resourceProcess.process returns.
        ResourceCallBackHandler<List<MetaAndRows>> resourceCallBackHandler = new ResourceCallBackHandler<List<MetaAndRows>>() {
            List<MetaAndRows> metaAndRowsList = new ArrayList<MetaAndRows>();

            public boolean process(InputStream inputStream, String fileName, boolean transFilename) {
                try {
                    SaxReader saxReader = new SaxReader(fileName, inputStream, isDisplay());//是否获取表头
                    // RowReader receives every configured sheet and gathers one MetaAndRows per
                    // sheet name into the map read below.
                    RowReader rowReader = new RowReader(excelSheets, size);
                    saxReader.processSheet(rowReader);
                    Map<String, MetaAndRows> result = rowReader.getResult();

                    // Results are copied in the order of excelSheets, not in workbook order, and a
                    // sheet with no entry in the map is left out.
                    for (ExcelSheet sheet : excelSheets) {
                        MetaAndRows metaAndRows = result.get(sheet.getSheetName());
                        if (null != metaAndRows) {
                            metaAndRowsList.add(metaAndRows);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InvalidFormatException e) {
                    e.printStackTrace();
                }
                return false;
            }


			@Override
            public List<MetaAndRows> getResult() {
                return metaAndRowsList;
            }
        };
        resourceProcess.process(resourceCallBackHandler);
        List<MetaAndRows> resultList = resourceCallBackHandler.getResult();
        // A null or empty list is returned unchanged and skips the resource-name lookup.
        if (CollectionUtils.isEmpty(resultList)) {
            return resultList;
        }
        // Same precedence as initResourceMeta: the looked-up resource's name when resourceId is
        // set, otherwise the temporary file name.
        String resourceName = this.tempFileName;
        if(StringUtils.isNotBlank(resourceId)){
            resourceName = DataQueryUtil.getResourceNameById(resourceId);
        }
        // 填充元数据
        for (MetaAndRows result : resultList) {
            DataQueryEntity entity = getDataQueryEntityByName(getDataSource(), getQueryName());
            // With several sheets, each result keeps its parsed columns even when an entity
            // matches.
            if (entity != null && excelSheets.size() == 1) {
                result.setEntityIndex(entity.getDataQueryEntityIndex());
                result.setColumns(entity.getColumns());
            } else {
                List<MetaColumn> columns = result.getColumns();
                for (MetaColumn column : columns) {
                    column.setEntityName(getQueryName());
                    // 填充资源名称
                    column.setResourceName(resourceName);
                }
            }

        }
        return resultList;
    }


    /**
     * 通过名字到数据流中取EntityINDEX
     * 
     * @param ds
     * @param name
     * @return
     */
    private DataQueryEntity getDataQueryEntityByName(DataSource ds, String name) {
        // Returns the first entity in the data source's relation whose name equals name. It
        // returns null when ds or name is null, when the relation has no entities, or when none
        // matches.
        if (ds == null || name == null) {
            return null;
        }
        // The entities are read through getDataSource() rather than ds; query passes
        // getDataSource() as ds, so both are the same object there.
        List<DataQueryEntity> entities = getDataSource().getConnection().getRelation().getEntities();
        if (entities != null && entities.size() > 0) {
            for (DataQueryEntity entity : entities) {
                if (name.equals(entity.getName())) {
                    return entity;
                }
            }
        }
        return null;
    }

    private void sortSheet() {
    }

    /**
     * Builds columns only for the sheet named parentName, and only when it is read as a normal
     * table; otherwise the list is empty. parentName must be non-null because equals is called on
     * it.
     */
    @Override
    public List<MetaColumn> loadMetaColumn(String parentName) {
        String resourceName = this.tempFileName;
        if(StringUtils.isNotBlank(resourceId)){
            resourceName = DataQueryUtil.getResourceNameById(resourceId);
        }
        List<MetaColumn> metaColumnList = new ArrayList<MetaColumn>();
        for (ExcelSheet sheet : excelSheets) {
            if (parentName.equals(sheet.getSheetName())
                    && sheet.getReadType() == ExcelSheet.EXCEL_TYPE_NORMAL) {
                NormalTable normalTable = sheet.getNormalTable();
                List<ExcelInputField> excelInputField = normalTable.getExcelInputField();
                // Ordinals follow the field definition order, starting at 0.
                int ordinal = 0;
                for (ExcelInputField field : excelInputField) {
                    MetaColumn metaColumn = new MetaColumn();
                    // Only the field's type is used here; the ValueMeta gets an empty name just so
                    // DataTypeEnum can map the type.
                    metaColumn.setRemoteType(DataTypeEnum.fromValueMeta(new ValueMeta("", field
                            .getType())));
                    metaColumn.setRemoteName(field.getName());
                    metaColumn.setRemoteAliasName(field.getReName());
                    // A positive length in the field's format wins. Numeric columns without one
                    // get a fixed length of 38 and precision of 10, and every other column gets
                    // MetaColumn.DEFAULT_STRING_LENGTH.
                    if (null != field.getFormatMeta() && field.getFormatMeta().getLength() > 0) {
                        metaColumn.setLength(field.getFormatMeta().getLength());
                        metaColumn.setPrecision(field.getFormatMeta().getPrecision());
                    } else if (metaColumn.getRemoteType() == DataTypeEnum.Number) {
                        metaColumn.setLength(38);
                        metaColumn.setPrecision(10);
                    } else {
                        metaColumn.setLength(MetaColumn.DEFAULT_STRING_LENGTH);
                    }
                    // 设置自定义字符长度
                    if (DataTypeEnum.String.equals(metaColumn.getRemoteType())
                            && field.getLength() > 0) {
                        // 设置1个汉字的长度为2个字节
                        long tmp = 32;
                        // A positive custom length on a string column overrides the length chosen
                        // above. It is rounded up past the next multiple of 32 and then doubled:
                        // for an integral length of 50, (50/32 + 1) * 32 = 64, so the column gets
                        // 128. An exact multiple also moves up, so 64 gives 96 and then 192.
                        int length = -1;
                        if (field.getLength() / tmp < 0) {
                            length = (int) tmp;
                        } else {
                            length = (int) ((field.getLength() / tmp + 1) * tmp);
                        }
                        metaColumn.setLength(length * 2);
                    }

                    metaColumn.setFormatString(null == field.getFormatMeta() ? "" : field
                            .getFormatMeta().getFormat());
                    metaColumn.setEntityName(getQueryName());
                    metaColumn.setParentName(parentName);
                    metaColumn.setOrdinal(ordinal);
                    // 填充资源名称
                    metaColumn.setResourceName(resourceName);
                    // 填充标志
                    metaColumn.fill();
                    metaColumnList.add(metaColumn);
                    ordinal++;
                }
            }
        }
        return metaColumnList;
    }

    /**
     * @return the resourceId
     */
    public String getResourceId() {
        return resourceId;
    }

    /**
     * @param resourceId the resourceId to set
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public Set<String> getReferenceResource() {
        // Reports resourceId as the only referenced resource, even when it is null or blank and
        // the data came from the temporary file.
        return new HashSet<String>(Arrays.asList(new String[]{resourceId}));
    }
}
