package visu.platform.analyzer.model.query.excel;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

/**
 * 定义EXCEL-SHEET的组件<br>
 * 一个EXCEL-SHEET存在两种:一种是固定结构,就是第一行保留英文的字段名,对应的字段类型设置,边界排序.<br>
 * 第二种是表格行和列至少有一个作为KEY的SHEET表<br>
 *
 */
@SerializableClass
public class ExcelSheet implements Serializable {
    private static final long serialVersionUID = 1L;

    /** EXCEL类型为: 普通 */
    public static int EXCEL_TYPE_NORMAL = 0;

    /** EXCEL类型为:二维表 */
    public static int EXCEL_TYPE_TWO_DIMENSION = 1;

    /** EXCEL-SHEET的命名(其中不包括文件NAME的名字) */
    private String sheetName;
    
    private String bookName;

    /** 是否在空时停止 */
    private boolean stopOnEmpty;

    /** 款式为一般和二维表 */
    private int readType;

    /** 一般SHEET表 */
    private NormalTable normalTable;

    /** 二维表 */
    private TwoDimensionTable twoDimensionTable;

    /**
     * @return the sheetName
     */
    public String getSheetName() {
        return sheetName;
    }

    /**
     * @param sheetName the sheetName to set
     */
    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    /**
     * @return the stopOnEmpty
     */
    public boolean isStopOnEmpty() {
        return stopOnEmpty;
    }

    /**
     * @param stopOnEmpty the stopOnEmpty to set
     */
    public void setStopOnEmpty(boolean stopOnEmpty) {
        this.stopOnEmpty = stopOnEmpty;
    }

    /**
     * @return the readType
     */
    public int getReadType() {
        return readType;
    }

    /**
     * @param readType the readType to set
     */
    public void setReadType(int readType) {
        this.readType = readType;
    }

    /**
     * @return the normalTable
     */
    public NormalTable getNormalTable() {
        return normalTable;
    }

    /**
     * @param normalTable the normalTable to set
     */
    public void setNormalTable(NormalTable normalTable) {
        this.normalTable = normalTable;
    }

    /**
     * @return the twoDimensionTable
     */
    public TwoDimensionTable getTwoDimensionTable() {
        return twoDimensionTable;
    }

    /**
     * @param twoDimensionTable the twoDimensionTable to set
     */
    public void setTwoDimensionTable(TwoDimensionTable twoDimensionTable) {
        this.twoDimensionTable = twoDimensionTable;
    }

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

}
