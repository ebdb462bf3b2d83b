/*
 * Holds one row of response cells, each wrapped from an engine Cell as a VSCell, with an integer
 * key used to order rows.
 */
package visu.platform.analyzer.page.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import visu.platform.analyzer.engineer.base.Cell;

public class VSRowData implements Serializable,Comparator<VSRowData> {
	private static final long serialVersionUID = 1L;
	private List<VSCell> rowCell=new ArrayList<VSCell>();
	private int key;
	
	public VSRowData() {
	
	}
	public VSRowData(int key) {
		this.key=key;
	}

	public void addCell(Cell cell){
		VSCell vscell=new VSCell(cell);
		rowCell.add(vscell);
	}

	public List<VSCell> getRowCell() {
		return rowCell;
	}

	public void setRowCell(List<VSCell> row) {
		this.rowCell = row;
	}
    /**
     * Indexes follow the order of addCell calls; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public VSCell getVSCell(int index){
    	return this.rowCell.get(index);
    }
	/**
	 * Ignores this instance and orders the two arguments by ascending key. Rows built with the
	 * no-argument constructor have key 0.
	 */
	@Override
	public int compare(VSRowData o1, VSRowData o2) {
		return o1.key-o2.key;
	}
	
}
