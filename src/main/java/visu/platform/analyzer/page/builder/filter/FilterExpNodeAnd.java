/*
 * Binary AND node holding two subtrees. accept hands the node itself to the visitor, which decides
 * whether and in what order to visit the children.
 */
package visu.platform.analyzer.page.builder.filter;

public class FilterExpNodeAnd implements FilterExpNode{
	FilterExpNode leftChild;
	FilterExpNode rightChild;
	
	public FilterExpNodeAnd(FilterExpNode leftChild, FilterExpNode rightChild){
		this.leftChild = leftChild;
		this.rightChild = rightChild;
	}
	
	@Override
	public void accept(FilterVisitor visitor) {
		visitor.visitFilterExpNodeAnd(this);
	}

	public FilterExpNode getLeftChild() {
		return leftChild;
	}

	public FilterExpNode getRightChild() {
		return rightChild;
	}
}
