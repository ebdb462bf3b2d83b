/*
 * Builds the DataCube that belongs to a data source name.
 */
package visu.platform.analyzer.engineer.base;

public interface DataCubeLoader {
	public DataCube loadDataCube(String dsName);
}
