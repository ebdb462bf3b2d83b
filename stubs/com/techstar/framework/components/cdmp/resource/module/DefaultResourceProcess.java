/* Stand-in for the framework's DefaultResourceProcess: hands a resource's file(s) to a callback handler. */
package com.techstar.framework.components.cdmp.resource.module;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class DefaultResourceProcess {

	private static final Logger logger = Logger.getLogger(DefaultResourceProcess.class);

	private final ResourceMeta resourceMeta;

	public DefaultResourceProcess(ResourceMeta resourceMeta) {
		this.resourceMeta = resourceMeta;
	}

	/**
	 * Feeds the uploaded content, or for DIR the file at the path or the files of the directory (by name,
	 * only Excel files for EXCEL resources, subdirectories too if asked), to the handler until it returns true.
	 */
	public void process(ResourceCallBackHandler<?> handler) {
		if (!resourceMeta.isFromDIR()) {
			if (resourceMeta.getResourceContent() == null) {
				throw new IllegalStateException("Resource " + resourceMeta.getResourceName() + " has no content");
			}
			handler.process(new ByteArrayInputStream(resourceMeta.getResourceContent()), resourceMeta.getResourceName(), false);
			return;
		}
		File root = new File(resourceMeta.getResourceName());
		if (!root.exists()) {
			throw new IllegalStateException("Resource path " + root + " does not exist");
		}
		List<File> files = new ArrayList<File>();
		if (root.isFile()) {
			files.add(root);
		} else {
			collect(root, files);
		}
		for (File file : files) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				if (handler.process(in, file.getName(), root.isDirectory())) {
					return;
				}
			} catch (IOException e) {
				logger.error("Cannot read " + file, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// closing quietly
					}
				}
			}
		}
	}

	private void collect(File file, List<File> files) {
		if (file.isFile()) {
			String name = file.getName().toLowerCase();
			if (resourceMeta.getResourceCategory() != ResourceCategory.EXCEL || name.endsWith(".xls") || name.endsWith(".xlsx")) {
				files.add(file);
			}
			return;
		}
		File[] children = file.listFiles();
		if (children == null) {
			return;
		}
		List<File> sorted = new ArrayList<File>();
		Collections.addAll(sorted, children);
		Collections.sort(sorted);
		for (File child : sorted) {
			if (child.isFile() || resourceMeta.isSubdirectory()) {
				collect(child, files);
			}
		}
	}
}
