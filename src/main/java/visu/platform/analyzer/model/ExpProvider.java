package visu.platform.analyzer.model;

/**
 * 
 * 功能描述：</br>计算字段
 *
 */
public interface ExpProvider {

}
