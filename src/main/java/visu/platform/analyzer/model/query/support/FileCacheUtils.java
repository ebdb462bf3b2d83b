package visu.platform.analyzer.model.query.support;

import com.techstar.framework.components.cdmp.resource.module.ResourceCategory;
import com.techstar.framework.components.cdmp.resource.module.ResourceMeta;
import com.techstar.framework.components.cdmp.resource.module.ResourceType;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileCacheUtils {
	
	private static String config_file_path = System.getProperty("java.io.tmpdir") + File.separator + "FileCache";
	
	public static void put(String key, ResourceMeta resource) {
		String fileName = getFileName(key, resource.getResourceName());
		writeFileToDisk(fileName, resource.getResourceContent());
	}
	
	/**
	 * The returned meta uses the absolute path as its name, with type DIR and category EXCEL
	 * whatever the file is; content is not set, and a missing file gives null.
	 */
	public static ResourceMeta get(String key, String fileName) {
		ResourceMeta resourceMeta = null;
		String absoluteFileName = getFileName(key, fileName);
		if(new File(absoluteFileName).exists()) {
			resourceMeta = new ResourceMeta();
			resourceMeta.setResourceId(key);
			resourceMeta.setResourceName(absoluteFileName);
			resourceMeta.setResourceType(ResourceType.DIR);
			resourceMeta.setResourceCategory(ResourceCategory.EXCEL);
		}
		return resourceMeta;
	}
	
	private static void writeFileToDisk(String fileName, byte[] content) {
		File file = new File(fileName);
		System.out.println(content.length);
		try {
			// Commons IO creates any missing parent directories; an IOException is printed and
			// swallowed, so put gives the caller no sign of failure.
			FileUtils.writeByteArrayToFile(file, content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static String getFileName(String key, String fileName) {
		return config_file_path + File.separator + key + File.separator + fileName;
	}
	
	public static void main(String[] args) {
		String file = "G:\\htsdmaintenance\\别名版本\\0527.xlsx";
		String file2 = "G:\\FileCache\\temp\\0527.xlsx";
		try {
			byte[] content = FileUtils.readFileToByteArray(new File(file));
			System.out.println(content.length);
			writeFileToDisk(file2, content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
