/*
 * Serializable copy of an engine FunInfo for the page layer: name, localized description, return
 * and parameter category codes, signatures and the category's description text. All of it is
 * captured once in the constructor and then exposed through plain getters and setters.
 */
package visu.platform.analyzer.page.response;

import java.io.Serializable;

import visu.platform.analyzer.engineer.function.FunInfo;

public class VSFunInfo implements Serializable {

	private String name;
	private String description;
	private int[] returnTypes;
	private int[][] parameterTypes;
	private String[] sigs;
	private String funCategory;
	/**
	 * The category is stored as its description string rather than the engine value, and the
	 * description is the I18N text; the arrays are assigned as FunInfo returns them, without
	 * copying here.
	 */
	public VSFunInfo(final FunInfo funInfo){
		this.name = funInfo.getName();
		this.returnTypes = funInfo.getReturnCategories();
		this.parameterTypes = funInfo.getParameterCategories();
		this.funCategory = funInfo.getFunCategory().description();
		this.sigs = funInfo.getSignatures();
		this.description = funInfo.getI18NDescription();
	}
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int[] getReturnTypes() {
		return returnTypes;
	}

	public int[][] getParameterTypes() {
		return parameterTypes;
	}
	
	public String[] getSigs() {
		return sigs;
	}
	public void setSigs(String[] sigs) {
		this.sigs = sigs;
	}
	public String getFunCategory() {
		return funCategory;
	}
	public void setFunCategory(String funCategory) {
		this.funCategory = funCategory;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public void setReturnTypes(int[] returnTypes) {
		this.returnTypes = returnTypes;
	}
	public void setParameterTypes(int[][] parameterTypes) {
		this.parameterTypes = parameterTypes;
	}

}
