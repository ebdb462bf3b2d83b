/*
 * Bulk-loads rows into a table in two steps. It first writes them as a quoted, comma-separated GBK
 * text file named after the table in the JVM temporary directory. It then runs a LOAD DATA INFILE
 * statement on that file, whose charset, separator, enclosure and line-end clauses match how the
 * file was written. The time spent on each step and the load speed are printed.
 */
package visu.platform.analyzer.model.support;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.util.List;

import visu.platform.analyzer.model.MetaColumn;

/**
 * 采用load data的方式 快速入库。。 
 */
public class InfoBrightSupport {
	
	public static void insertData(String tableName,List<RowMetaAndData> list ,Database database ,List<MetaColumn> columns) throws IOException, CDMPException {
		long startTime = System.currentTimeMillis();
	      
		// Maps each column's ordinal to its position in columns, so ordinals must be distinct and
		// lie in 0..size-1; for example, ordinals [1, 0] give [1, 0].
		int[] tableIndexs = new int[columns.size()];
		int i = 0;
		for(MetaColumn column : columns){
			int ordinal = column.getOrdinal();
			tableIndexs[ordinal] =  i ;
			i++;
		}
		String tomcatTemp = System.getProperty("java.io.tmpdir");
		
		// use tmp file name
		String tempFile = tomcatTemp.endsWith(File.separator) ? tomcatTemp + tableName
				: tomcatTemp + File.separator + tableName;
		OutputStreamWriter fileWriter = null;
		BufferedWriter bufferedWriter =null;
		try {
			fileWriter = new OutputStreamWriter(new FileOutputStream(tempFile), "GBK");
			bufferedWriter = new BufferedWriter(fileWriter);
			for (RowMetaAndData value : list) {
				int rowNum = 0;
				// Each entry serves as both the value index in the row and the index into columns,
				// so fields are written in ordinal order.
				for(int k : tableIndexs){
					Object valueAt = value.getRowData().getActualValueObject(k);
					MetaColumn metaColumn = columns.get(k);
					ValueMeta valueMeta = metaColumn.toValueMeta();
					String string = valueMeta.getString(valueAt);     // convert to string
					// A null becomes the file's \N null marker. Any other value is quoted with its
					// backslashes and quotes escaped, so a"b is written as "a\"b".
					bufferedWriter.write(string == null ? "\\N" : "\"" + string.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
					if(rowNum < tableIndexs.length-1){
						bufferedWriter.write(",");   // 分隔符
					}
					rowNum++;
				}
				bufferedWriter.newLine();
			}
			
			bufferedWriter.flush();
			fileWriter.flush();
				
		}finally{
			if(bufferedWriter!= null){
				bufferedWriter.close();
			}
			if(fileWriter != null){
				fileWriter.close();
			}
		}
		
		System.out.println("write file time is : " + (System.currentTimeMillis() - startTime));

		tempFile = tempFile.replace("\\", "/");  // normalize path separators to /
		String sql="load data infile  '"+ tempFile + "'  into table " +tableName +" CHARACTER SET gbk fields TERMINATED BY ',' optionally enclosed by '\"' LINES TERMINATED BY '\n' ";
		
		
		
		long begintime=System.currentTimeMillis();  
		int result=database.executeUpdate(sql);
		long endtime=System.currentTimeMillis();  
		double costTimeSec = (endtime-begintime)/1000.0;
        // Both operands are doubles, so a load that takes under a millisecond gives Infinity or
        // NaN instead of an error.
        double speed = result/costTimeSec;

        System.out.println("【tableName："+tableName+"】loaded data row size:" +result +" costTime "+costTimeSec
                        +" seconds " +speed +" rows/s");
		
	}

}
