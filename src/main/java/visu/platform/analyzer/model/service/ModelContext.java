/*
 * Wraps a single DataSource model in a private field.
 */
package visu.platform.analyzer.model.service;

import visu.platform.analyzer.model.DataSource;

/**
 * 模型配置上下文
 */
public class ModelContext {
	private DataSource ds;
}
